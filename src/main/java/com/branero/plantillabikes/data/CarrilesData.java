package com.branero.plantillabikes.data;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.branero.plantillabikes.R;
import com.branero.plantillabikes.SplashActivity;
import com.branero.plantillabikes.jcdCaux.JcdCauxConnector;
import com.branero.plantillabikes.log.Log;

import java.util.Date;

/**
 * Esta clase se usa para controlar los datos de los carriles bicis.
 * Los datos se sacan de una base de datos incluida con la aplicacion.
 * Loads the bike-lane sections and the map's start settings once per process, through the
 * singleton below.
 */
public class CarrilesData {
	private final static String DEBUG_TAG = "CarrilesData";
	//instancia singleton
	private static CarrilesData instance;
	
	//tramoCarriles
	public TramoCarril [] tramos;
	
	//boundingbox de los datos
	public LatLngBounds boundingBox;
	
	//limites
	public float limitNorth;
	public float limitSouth;
	public float limitEast;
	public float limitWest;
	
	//Punto inicial
	public LatLng initialCenter ;
	public int initialZoom;
	
	//contract
	public JcdCauxConnector.Contract contract;
	
	//contexto
	private Context context;
	
	/**Constructor
	 */
	public CarrilesData (Context context) {
		// Passes a no-op listener so that init can report progress without null checks.
		this.context = context;
		init(new ProgressInterface() {
			@Override
			public void actualizaProgreso(int nuevoProgreso) {	
			}
		});
	}
	
	/**Constructor
	 * Carga los datos de los carriles en memoria
	 */
	public CarrilesData (ProgressInterface pi, Context context) {
		this.context = context;
		init( pi );
	}
	
	/**
	 * Lee la configuracion inicial de los recursos y los tramos de la base de datos
	 * @param pi
	 */
	private void init( ProgressInterface pi ) {
		
		// instance() copies the asset database on first use, so it has to run before the selects
		// below.
		DataBaseManager dbm = DataBaseManager.instance();
		//centro inicial
		float lon_i = Float.parseFloat(context.getString(R.string.lon_i));
		float lat_i = Float.parseFloat(context.getString(R.string.lat_i));
		initialCenter = new LatLng(lat_i, lon_i);
		
		initialZoom = Integer.parseInt(context.getString(R.string.zoom_i));
		
		//bounding box
		float limitNorth = Float.parseFloat(context.getString(R.string.north));
		float limitSouth = Float.parseFloat(context.getString(R.string.south));
		float limitEast = Float.parseFloat(context.getString(R.string.east));
		float limitWest = Float.parseFloat(context.getString(R.string.west));
		
		//contract
		int c = Integer.parseInt(context.getString(R.string.contract));
		this.contract = JcdCauxConnector.Contract.fromDbId(c);
		
		// A limit of exactly 0 on any side means no bounding box, and boundingBox stays null.
		if ( limitEast == 0 || limitNorth == 0 || limitSouth == 0 || limitWest == 0)
			boundingBox = null;
		else {
			LatLng southwest = new LatLng(limitSouth, limitWest);
	    	LatLng northeast = new LatLng(limitNorth, limitEast);
	    		    	
	    	boundingBox = new LatLngBounds(southwest, northeast);
		}
		
		
		
		//Leo la base de datos
		
		//Saco el numero tramos
		Cursor dbCursor = dbm.select("select count() from Tramos");
		int nTramos = 0;
		// count() gives a single row; if no row comes back, nTramos stays 0.
		while (dbCursor.moveToNext()) {
			nTramos = dbCursor.getInt(0);
			Log.d(DEBUG_TAG, "nTramos:" + nTramos);
		}
		dbCursor.close();
		
		//Compruebo que  haya tramos
		if ( nTramos > 0 ) {
			//Incializo el numero de tramos
			tramos = new TramoCarril[nTramos];
			
			//notifico al progreso del comienzo
			pi.actualizaProgreso(0);
			
			//Ahora creo los tramos
			dbCursor = dbm.select("select * from Tramos");
			// Sections fill the array in the order the query returns rows; the id column plays no
			// part in placement.
			int actualTramo = 0;
			while (dbCursor.moveToNext()) {
				 String nombre = dbCursor.getString(dbCursor.getColumnIndex("Nombre"));
				 tramos[actualTramo] = new TramoCarril (nombre);
				 ++actualTramo;
			}
			dbCursor.close();
			
			//Ahora creo los puntos
			actualTramo = 1;
			for ( TramoCarril tramo : tramos ) {
						 String auxNombre = "puntos" + actualTramo ;
						 dbCursor = dbm.select("select * from "+auxNombre);
						 
						 while (dbCursor.moveToNext()) {
							 float lat = dbCursor.getFloat(dbCursor.getColumnIndex("Lat"));
							 float lon = dbCursor.getFloat(dbCursor.getColumnIndex("Lon"));
							 // addPoint takes longitude first.
							 tramo.addPoint(lon, lat);
						 }
						 dbCursor.close();
						 //notifico el progreso
						 pi.actualizaProgreso(  (int) (actualTramo++ / (nTramos/100.0))  );
			}
			
		}
		//notifico al progreso del fin
		pi.actualizaProgreso(100);
	}
	
	//Periodo de actividad
	private boolean pertiodoActividadLimitada = false;
	private Date inicioActividad ;
	private Date finActividad;
	
	/**
	 * @return true si la fecha esta fuera del intervalo de actividad,
	 * false si esta dentro del intervalo o no hay intervalo
	 */
	public boolean estoyFueraDeFechas ( Date fechaActual ) {
		if ( !pertiodoActividadLimitada)
			return false;
		
		//Estoy en el intervalo
		if ( fechaActual.after(inicioActividad) && fechaActual.before(finActividad) )
			return false ;
		
		return true;
	}
	
	/**
	 * @return El singleton
	 */
	public static CarrilesData getInstance ( SplashActivity.TareaCarga pi, Context context ) {
		// Only the first call loads the data; later calls ignore pi and context.
		if ( instance == null )
			instance = new CarrilesData (pi, context);
		
		return instance;
	}
	
	/**
	 * @return El singleton, sin notificar el progreso de la carga
	 */
	public static CarrilesData getInstance ( Context context ) {
		if ( instance == null )
			instance = new CarrilesData (context);
		
		return instance;
	}
	
	/**
	 * @return true si esta cargado, false en otro caso
	 */
	public static boolean loaded () {
		// This becomes true once either getInstance has finished building the instance.
		return ( instance != null );
	}

	public LatLngBounds getLatLngBounds() {
		return boundingBox;
	}
	
}
