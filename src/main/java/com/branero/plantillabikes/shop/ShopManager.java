/*
 * Decides whether ads are shown from the device's in-app billing service. A lazily created
 * singleton binds to that service. On connection it reads the owned purchases, and "no_adds" among
 * them turns ads off; the outcome goes to every registered AdsBuyStatusListener. Until a check
 * succeeds, new listeners are told to hide ads, and a 10-second watchdog tells all listeners to
 * show them if no check has succeeded yet. A failed check is retried every 5 seconds. Removing the
 * last listener destroys the singleton, while the static flags keep their values.
 */
package com.branero.plantillabikes.shop;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.branero.plantillabikes.ApplicationContextProvider;
import com.branero.plantillabikes.log.Log;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopManager {

	private static final String DEBUG_TAG = "ShopManager";

	private static ShopManager instance = null;

	/**
	 * Null until onServiceConnected and again after a disconnect; buyNoAds does nothing while it
	 * is null.
	 */
	IInAppBillingService mService =null;
	ServiceConnection mServiceConn = null;

	Vector<AdsBuyStatusListener> listeners = null;

	ComprobadorConexionCorrecta handler = null;
	public static boolean hasAds() {
		return ads;
	}
	public static ShopManager getInstance(){
		if(instance == null){
			instance = new ShopManager();
		}
		return instance; 
	}

	/**
	 * Unbinds, cancels the pending watchdog message and clears instance, so the next getInstance
	 * builds and binds a fresh manager.
	 */
	public void destroy(){
		Log.d(DEBUG_TAG,"Destruyendo shopManager");
		if(mServiceConn!=null){
			ApplicationContextProvider.getContext().unbindService(mServiceConn);
		}
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
		listeners = null;
		instance = null;
	}

	public ShopManager(){
		init();
	}

	/**
	 * Becomes true once purchases have been read successfully or a purchase has completed; from
	 * then on the watchdog does nothing.
	 */
	private static boolean datosCorrectos = false;
	private static boolean ads=true;

	/**
	 * Created in init, so it runs on the Looper of the thread that called getInstance.
	 */
	private class ComprobadorConexionCorrecta extends Handler{
		@Override
		public void handleMessage (Message msg){
			if(!datosCorrectos){
				Log.d(DEBUG_TAG,"forzando publi por error (el servicio no se conecta)");
				publicaPonerPubli();
			}

		}
	}

	private void init(){
		Log.d(DEBUG_TAG,"Iniciando shopManager");

		listeners = new Vector<AdsBuyStatusListener>();
		handler= new ComprobadorConexionCorrecta();
		// Fires once, 10 seconds after creation.
		handler.sendMessageDelayed(new Message(), 10000);

		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.d(DEBUG_TAG,"Servicio desconectado!!");
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, 
					IBinder service) {
				Log.d(DEBUG_TAG,"onServiceConnected");
				mService = IInAppBillingService.Stub.asInterface(service);
				if(mService==null){
					Log.d(DEBUG_TAG,"El servicio es nulo!!!!");
					return;
				}
				compruebaCompra();
			}
		};



		Intent serviceIntent =
				new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Binding is asynchronous; compruebaCompra runs later, from onServiceConnected.
		ApplicationContextProvider.getContext().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void addAdStatusListener(AdsBuyStatusListener l){
		synchronized (listeners) {
			// A late listener gets the current state at once, then is added so later broadcasts
			// also reach it.
			if (!datosCorrectos){
				l.hideAd();
			}else{
				if(ads){
					l.showAd();
				}else{
					l.hideAd();
				}
			}
			listeners.add(l);
		}
	}

	public void removeAdStatusListener(AdsBuyStatusListener l){
		synchronized (listeners) {
			listeners.remove(l);
			// An empty list ends the manager; the next getInstance starts over with a new binding.
			if(listeners.size()==0){
				destroy();
			}

		}
	}

	private void publicaQuitarPubli(){
		Log.d(DEBUG_TAG,"mandar quitar publi");
		synchronized(listeners){
			for(AdsBuyStatusListener a: listeners){
				a.hideAd();
			}
		}
	}

	private void publicaPonerPubli(){
		Log.d(DEBUG_TAG,"Mandar poner publi");
		synchronized(listeners){
			for(AdsBuyStatusListener a: listeners){
				a.showAd();
			}
		}
	}


	public static final int BUY_REQUEST_CODE = 1001;
	public void buyNoAds(Activity padre){
		Log.d(DEBUG_TAG,"Comprando");
		if(mService==null){
			Log.d(DEBUG_TAG,"Servicio nulo");
			return;
		}
		Bundle buyIntentBundle;
		{
			try {
				// Requests billing API version 3 for the product "no_adds" of type "inapp".
				buyIntentBundle = mService.getBuyIntent(3, ApplicationContextProvider.getContext().getPackageName(), "no_adds", "inapp", "YOUR_DEVELOPER_PAYLOAD");
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				padre.startIntentSenderForResult(pendingIntent.getIntentSender(), 
						BUY_REQUEST_CODE, new Intent(),
						Integer.valueOf(0) , Integer.valueOf(0), 
						Integer.valueOf(0));
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.d(DEBUG_TAG,"Excepcion 1");
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
				Log.d(DEBUG_TAG,"Excepcion 2");
			}catch(Exception e){
				e.printStackTrace();
				Log.d(DEBUG_TAG,"Excepcion 3");
			}
		}

	}
	/**
	 * Only RESULT_OK with productId "no_adds" changes state; any other product or unparsable data
	 * leaves the flags as they are.
	 */
	public void buyActivityResult(int resultCode, Intent data) {
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		if (resultCode == Activity.RESULT_OK) { 
			try {
				JSONObject jo = new JSONObject(purchaseData);
				final String sku = jo.getString("productId");
				final String developerPayload = jo.getString("developerPayload");
				Log.d(DEBUG_TAG,"Se ha comprado el item:"+sku);
				Log.d(DEBUG_TAG, "developerPayload:"+developerPayload);
				if(sku.equals("no_adds")){
					datosCorrectos = true;
					ads = false;
					publicaQuitarPubli();
				}
			} catch (JSONException e) {
				Log.d(DEBUG_TAG,"Error en la compra !!!!!");
				e.printStackTrace();
			}
		}
	}

	private void compruebaCompra(){
		Bundle ownedItems;
		try {
			ownedItems = mService.getPurchases(3, ApplicationContextProvider.getContext().getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			// A RESPONSE_CODE of 0 means the billing service answered successfully.
			if (response == 0) {
				Log.d(DEBUG_TAG,"respuesta de compras correcta");
				ArrayList<String>  ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");


				// Any "no_adds" entry turns ads off; this loop never turns them back on.
				for (int i = 0; i < ownedSkus.size(); ++i){
					if(ownedSkus != null && ownedSkus.size()>i){
						String sku = ownedSkus.get(i);
						Log.d(DEBUG_TAG,"sku: "+sku);
						if(sku.equals("no_adds")){
							Log.d(DEBUG_TAG,"Ha comprado!!!");
							ads=false;
						}
					}
				}

				if(ads){
					publicaPonerPubli();
				}else{
					publicaQuitarPubli();
				}
				Log.d(DEBUG_TAG,"datosValidados");
				// Set after the broadcast, so a watchdog that fires later skips forcing ads.
				datosCorrectos = true;
			}else{
				Log.d(DEBUG_TAG,"Respuesta de compras incorrecta programando otra peticion");
				// Retries keep being scheduled until a query succeeds.
				new RecompruebaCompras().sendMessageDelayed(new Message(), 5000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(DEBUG_TAG,"Excepcion en la comprobacion de compra , progamando otra peticion");
			new RecompruebaCompras().sendMessageDelayed(new Message(), 5000);
		}
	}

	/**
	 * Reruns the purchase check when its delayed message arrives.
	 */
	private class RecompruebaCompras extends Handler{
		@Override
		public void handleMessage (Message msg){
			compruebaCompra();
		}
	}


}
