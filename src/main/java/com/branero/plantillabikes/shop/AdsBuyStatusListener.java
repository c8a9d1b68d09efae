/*
 * Receives ShopManager's instructions to show or hide advertising.
 */
package com.branero.plantillabikes.shop;

public interface AdsBuyStatusListener {
	public void showAd();
	public void hideAd();
}
