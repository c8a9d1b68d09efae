/*
 * Callback that CarrilesData calls while loading lane sections, passing the percent done.
 */
package com.branero.plantillabikes.data;

public interface ProgressInterface {

	/**
	 * The last call always passes 100, even when no sections load.
	 */
	void actualizaProgreso(int nuevoProgreso );

}
