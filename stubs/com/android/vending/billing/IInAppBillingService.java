/*
 * Stand-in for the Play Store's in-app billing service (version 3), which cannot run here (it
 * needs the Play Store on a device). Its store answers as one where nothing was bought: it owns
 * no items, and its buy intent returns no purchase.
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {

		/** There is no Play Store here: whatever the bind gives, the store is the unpaid one. */
		public static IInAppBillingService asInterface(IBinder obj) {
			return new Stub() {
				@Override
				public IBinder asBinder() {
					return this;
				}

				@Override
				public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
					// The purchase screen: it is only opened, and no purchase comes back from it.
					Intent compra = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
							.putExtra("ITEM_ID", sku);
					Bundle respuesta = new Bundle();
					respuesta.putInt("RESPONSE_CODE", 0);
					respuesta.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0,
							compra, PendingIntent.FLAG_IMMUTABLE));
					return respuesta;
				}

				@Override
				public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
					Bundle respuesta = new Bundle();
					respuesta.putInt("RESPONSE_CODE", 0);
					respuesta.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
					return respuesta;
				}
			};
		}
	}
}
