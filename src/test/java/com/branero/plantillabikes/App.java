package com.branero.plantillabikes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jcdecaux.StationsServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android does, from the launcher intent, and reads what it shows. */
public class App {

	/** Each test is a new start of the app's process: the singletons it keeps start empty again. */
	public static void nuevoProceso() throws Exception {
		poner("com.branero.plantillabikes.data.CarrilesData", "instance", null);
		poner("com.branero.plantillabikes.data.DataBaseManager", "sInstance", null);
		poner("com.branero.plantillabikes.shop.ShopManager", "instance", null);
		poner("com.branero.plantillabikes.shop.ShopManager", "datosCorrectos", false);
		poner("com.branero.plantillabikes.shop.ShopManager", "ads", true);
		poner("com.branero.plantillabikes.util.AddManager", "accepted", false);
		poner("com.branero.plantillabikes.cosasMapa.MarkerManager", "stationsListCache", new Vector<Object>());
		poner("com.branero.plantillabikes.cosasMapa.MarkerManager", "stationsMap", new android.util.SparseArray<Object>());
	}

	private static void poner(String clase, String campo, Object valor) throws Exception {
		Field f = Class.forName(clase).getDeclaredField(campo);
		f.setAccessible(true);
		f.set(null, valor);
	}

	/** The JCDecaux stand-in on a free port, with the app pointed at it. */
	public static StationsServer servidor() throws Exception {
		return servidor(new File(StationsServer.DATA));
	}

	public static StationsServer servidor(File datos) throws Exception {
		StationsServer server = new StationsServer(0, datos);
		server.start();
		System.setProperty("jcdecaux.url", server.getUrl());
		return server;
	}

	/** Lets time pass for the main looper and the background work until the condition holds. */
	public static void esperar(BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 500 && !condicion.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		assertTrue("the app did not get there", condicion.getAsBoolean());
	}

	public static Intent lanzador() {
		Context c = RuntimeEnvironment.getApplication();
		return c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
	}

	/** Starts the activity that an intent names, as Android does with an activity's startActivity. */
	@SuppressWarnings("unchecked")
	public static ActivityController<Activity> abrir(Intent intent) throws Exception {
		Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return (ActivityController<Activity>) Robolectric.buildActivity(clase, intent).setup();
	}

	/** The launcher, then the activity the app itself opens once the splash is done. */
	public static ActivityController<Activity> hastaElMapa() throws Exception {
		final Activity splash = abrir(lanzador()).get();
		final Intent[] siguiente = new Intent[1];
		esperar(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				siguiente[0] = shadowOf(splash).peekNextStartedActivity();
				return siguiente[0] != null;
			}
		});
		ActivityController<Activity> mapa = abrir(siguiente[0]);
		ShadowLooper.idleMainLooper();
		return mapa;
	}

	public static GoogleMap mapa(Activity activity) {
		return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** The map screen once its stations are drawn and the refresh button is back. */
	public static ActivityController<Activity> mapaConEstaciones(final int estaciones) throws Exception {
		ActivityController<Activity> controlador = hastaElMapa();
		final Activity activity = controlador.get();
		esperar(() -> mapa(activity).getMarkers().size() == estaciones && activity.findViewById(R.id.bActualizar).isShown());
		return controlador;
	}

	public static Marker marcador(Activity activity, String id) {
		for (Marker m : mapa(activity).getMarkers())
			if (m.getTitle().equals(id))
				return m;
		return null;
	}
}
