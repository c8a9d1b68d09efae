/*
 * Dialog that offers the purchase that removes ads. It sets its width from the screen size. The
 * buy button passes the owning activity to ShopManager.buyNoAds, so the purchase screen is started
 * from that activity. Both buttons close the dialog.
 */
package com.branero.plantillabikes.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.branero.plantillabikes.R;

public class DialogoAlertaInicial extends Dialog {

	public static final String DEBUG_TAG="DialogoAlertaInicial";
	private Activity padre;
	public DialogoAlertaInicial(Context context,final Activity p) {
		super(context);
		setContentView(R.layout.dialogo_alerta_inicial);
		padre = p;
		WindowManager.LayoutParams params = getWindow().getAttributes();

		float tamanio_minimo = getContext().getResources().getDimensionPixelSize(R.dimen.minimoDialogo);
		float tamanio_maximo = getContext().getResources().getDimensionPixelSize(R.dimen.maximoDialogo);


		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

		// Example: with a minimum of 300 px and a maximum of 500 px, a 480 px screen gets
		// MATCH_PARENT and a 720 px screen gets 500 px.
		if(tamanio_minimo>metrics.widthPixels || tamanio_maximo>metrics.widthPixels){
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
		}else{
			params.width = (int) tamanio_maximo;
		}

		getWindow().setAttributes( params );
		setTitle(getContext().getResources().getString(R.string.quitarAnuncios));



		findViewById(R.id.dialogoComprar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The purchase result returns to padre under BUY_REQUEST_CODE.
				ShopManager.getInstance().buyNoAds(padre);	
				dismiss();
			}
		});
		findViewById(R.id.dialogoNoComprar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
