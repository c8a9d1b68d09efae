package com.branero.plantillabikes.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.android.gms.maps.model.LatLng;
import com.branero.plantillabikes.ApplicationContextProvider;
import com.branero.plantillabikes.R;
import com.branero.plantillabikes.cosasMapa.MarkerManager;
import com.branero.plantillabikes.util.UsageStatisticsManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta clase representa una estacion:
 * 	- id 				--> un numero que identifica de manera unica la estacion dentro del contrato que estemos usando 
 * 	- name 				--> nombre de la estacion que se mostrará el usuario
 * 	- availableBikes 	--> bicis disponibles
 * 	- freeSpots 		--> slots disponibles
 * 	- bikeStands 		--> slots totales 
 * 	- lon 				-->longitud de la estacion
 * 	- lat 				-->latitud de la estacion
 *
 */
public class Station  implements Comparable<Station>{
	// Debugging
    private static final String DEBUG_TAG = "Station";

	//Station Info Fields
	private int id;				//whe store the station number as id
	private String name;
	private double lat;			//storing the latitude of the station
	private double lon;			//storing the longitude of the station
	private boolean open;		//states whether the station is OPEN or CLOSE
	
	//Station Data Fields
	private Puntuacion andando;
	private Puntuacion enBici;
	
	public Puntuacion getPuntuacionAndando() {
		return andando;
	}

	public Puntuacion getPuntuacionEnBici() {
		return enBici;
	}

	public enum Puntuacion {
		noDisponible, muyBueno, bueno, malo, muyMalo
	}
	
	private int availableBikes;		//we store the available bikes as sendd by Json Object
	private String availableBikesString;	//we store the available bikes in a string, which will be shown to the user
	private String freeSpotsString;		//we Free SLots in a string, which will be shown to the user
	private int bikeStands;		//how many bike stands our station has
	private int freeSpots;		//we store the free spots as sendd by Json Object
	
	//Favorita
	private boolean favorita;

	/**
	 * Constructor
	 * Lee la estacion de un DataInputStream
	 */
	public Station (DataInputStream dis) throws IOException  {
		super();
		deSerialize( dis);
		SharedPreferences preferences = ApplicationContextProvider.getContext().getSharedPreferences("favoritos", Context.MODE_PRIVATE);
		this.favorita = preferences.getBoolean("fav" + this.id, false);
	}

	/**
	 * Constructor
	 */
	public Station(JSONObject js) throws JSONException {
		super();
		
		this.id = js.getInt("number");
		this.name = js.getString("address");
		JSONObject position = js.getJSONObject("position");
		this.lon = position.getDouble("lng");
		this.lat = position.getDouble("lat");
		this.bikeStands = js.getInt("bike_stands");
		String status = js.getString("status");
		// Any status other than exactly "OPEN" marks the station closed.
		if (status != null && status.equals(STATUS_OPEN)) this.open = true;
		else this.open = false;
		
		// open and bikeStands must already be set here, because each setter recomputes its score
		// from them.
		setAvailableBikes(js.getInt("available_bikes"));

		setFreeSpots(js.getInt("available_bike_stands"));
		
		SharedPreferences preferences = ApplicationContextProvider.getContext().getSharedPreferences("favoritos", Context.MODE_PRIVATE);
		this.favorita = preferences.getBoolean("fav" + this.id, false);
	}

	/**
	 * A closed station overwrites freeSpots with -1 and the text with "?", whatever the feed
	 * reported.
	 */
	private void calculaPuntuacionEnBici() {
		if (!this.open) {
			enBici = Puntuacion.noDisponible;
			freeSpots = -1;
			freeSpotsString = "?";
		} else {
			// The value is truncated: 2 free of 11 stands is 18.18, so 18 (malo). Below 1% it
			// becomes 0 (muyMalo), e.g. 1 of 150. With 0 stands, 0 free gives NaN and then 0,
			// while any positive count gives Integer.MAX_VALUE.
			int porcentaje = (int) ((freeSpots) / (bikeStands / 100.0));
			// The bands are 0 muyMalo, 1–19 malo, 20–29 bueno, and 30 and up muyBueno.
			if (porcentaje == 0) {
				enBici = Puntuacion.muyMalo;
			} else if (porcentaje < 20) {
				enBici = Puntuacion.malo ;
			} else if (porcentaje < 30) {
				enBici = Puntuacion.bueno ;
			} else { 
				enBici = Puntuacion.muyBueno ;
			}
		}
	}
	
	private void calculaPuntuacionAndando() {
		if (!this.open) {
			andando = Puntuacion.noDisponible;
			availableBikes = -1;
			availableBikesString = "?";
		} else {
			// Same truncation and bands as for free spots: 3 bikes of 15 stands gives 20, which is
			// bueno.
			int porcentaje = (int) ((availableBikes) / (bikeStands / 100.0));
			if (porcentaje == 0) {
				andando = Puntuacion.muyMalo;
			} else if (porcentaje < 20) {
				andando = Puntuacion.malo ;
			} else if (porcentaje < 30) {
				andando = Puntuacion.bueno ;
			} else { 
				andando = Puntuacion.muyBueno ;
			}
		}
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the stationName
	 */
	public String getStationName() {
		return name;
	}

	public String getAvailableBikesString () {
		return availableBikesString;
	}
	public String getFreeSpotsString () {
		return freeSpotsString;
	}
	public int getAvailableBikes () {
		return availableBikes;
	}
	public int getFreeSpots () {
		return freeSpots;
	}
	public boolean isFavorita () {
		return favorita;
	}

	/**
	 * @param availableBikes the bikes to set
	 */
	public void setAvailableBikes(int availableBikes) {
		this.availableBikes = availableBikes;
		this.availableBikesString = String.valueOf(availableBikes);
		calculaPuntuacionAndando();
	}

	/**
	 * @param freeSpots the spots to set
	 */
	public void setFreeSpots(int freeSpots) {
		this.freeSpots = freeSpots;
		this.freeSpotsString = String.valueOf(freeSpots);
		calculaPuntuacionEnBici();
	}
	
	/**
	 * The statistics event fires only when marking, not when unmarking. commit writes
	 * synchronously.
	 */
	public void setFavorita(boolean favorita) {
		if ( favorita ) UsageStatisticsManager.getInstance().addGeneralEvent(UsageStatisticsManager.GeneralActions.BOOKMARKED);
		this.favorita = favorita;
		SharedPreferences preferences = ApplicationContextProvider.getContext().getSharedPreferences("favoritos", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("fav" + id, favorita);
		editor.commit();
	}

	@Override
	public String toString() {
		String res = "";
		res += "--------------\n";
		res += "Station Name: " + name + "\n";
		res += "id: " + id + "\n";
		res += "Location: Lat:" + lat + " lon:" + lon + "\n";
		res += "Open: " + open + "\n";
		res += "Available Bikes: " + availableBikes + "\n";
		res += "Free Spots" + freeSpots;
		
		return res;
	}
	
	
	/*****************************************************Serializado embebido*****************************************/
	
	/**
	 * + INT id
	 * + byte = nombre length
	 * + bytes del nombre
	 * + double lon
	 * + double lat
	 * + short availableBikes
	 * + short freeSpots
	 * + short bikeStands
	 * + boolean open
	 */
	public void serialize (DataOutputStream dos) throws IOException {
		
		// Layout: int id, one length byte, name bytes in the default charset, two doubles, three
		// shorts, one boolean. deSerialize must read in this exact order.
		dos.writeInt(id);
		byte [] auxBytes = this.name.getBytes();
		// write keeps only the low 8 bits, and the length byte is already written when the check
		// below throws.
		dos.write(auxBytes.length);
		if ( auxBytes.length > 255)
			throw new Error("Cagada!!");
		dos.write(name.getBytes() );
		dos.writeDouble(lon);
		dos.writeDouble(lat);
		// writeShort keeps the low 16 bits, so the -1 of a closed station reads back as -1.
		dos.writeShort(availableBikes);
		dos.writeShort(freeSpots);
		dos.writeShort(bikeStands);
		dos.writeBoolean(open);

	}
	
	/**
	 * Hay que seguir el orden en que se escribe en serialize
	 */
	private void deSerialize (DataInputStream dis) throws IOException  {
		id = dis.readInt();
		// The length is read back as an unsigned byte from 0 to 255. At end of stream read returns
		// -1 and the array allocation throws; readFully throws if fewer name bytes remain.
		byte [] auxBytes = new byte [dis.read()];
		dis.readFully(auxBytes);
		this.name = new String( auxBytes );
		lon = dis.readDouble();
		lat = dis.readDouble();
		short auxBikes = dis.readShort();
		short auxSpots = dis.readShort();
		bikeStands = dis.readShort();
		open = dis.readBoolean();
		//Hago las copias de las cadena, ya que son necesarias para en un futuro pintarlas
		setAvailableBikes(auxBikes);
		setFreeSpots(auxSpots);
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Station o) {
		if ( this.lat > o.lat)		return 1;
		else if ( this.lat < o.lat ) return -1;
		else return 0;
	}
	
	
	/**Compara los datos fijos de dos estaciones
	 * @param o
	 * @return true si coinciden
	 */
	public boolean isTheSame ( Station o ) {
		if ( id == o.id && 		
				this.name.equals(o.name) && 
				this.lat == o.lat  && 
				this.lon == o.lon  && 
				this.bikeStands == o.bikeStands
			)
			return true;
		else
			return false;
	}
	
	
    /** Indica el valor de status cuando la estacion funciona*/
    private static final String STATUS_OPEN = "OPEN";
		
	/*********************************************************Cosas mias de pintar******************************************************/		
	
	private static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	
	/**
	 * Decoded when the class loads, so the application context has to exist before Station is
	 * first used.
	 */
	private static Bitmap marker_amarillo 		= BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_amarillo);
	private static Bitmap marker_gris	 		= BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_gris);
	private static Bitmap marker_negro		 	= BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_negro);
	private static Bitmap marker_rojo	 		= BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_rojo);
	private static Bitmap marker_verde	 		= BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_verde);
	private static Bitmap marker_amarillo_fav 	= BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_amarillo_fav);
	private static Bitmap marker_gris_fav 		= BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_gris_fav);
	private static Bitmap marker_negro_fav 		= BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_negro_fav);
	private static Bitmap marker_rojo_fav 		= BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_rojo_fav);
	private static Bitmap marker_verde_fav 		= BitmapFactory.decodeResource(ApplicationContextProvider.getContext().getResources(), R.drawable.marker_verde_fav);

	

	public LatLng getLatLng() {
		return  new LatLng(this.lat, this.lon);
	}
	
	public Bitmap getBitmap(MarkerManager.ModoUsuario modoUsuario) {
		Bitmap cachedBitmap = getBitmapFromCache(modoUsuario);
		if ( cachedBitmap  != null ) return cachedBitmap;
		
        // The decoded resources are shared, so text is drawn on a mutable ARGB copy.
        Bitmap bitmap = getDrawableResource( modoUsuario ).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.WHITE);
        // Text size is 40% of the marker height. drawText places the baseline at the vertical
        // middle.
        paint.setTextSize(canvas.getHeight() * 0.4f);
        canvas.drawText(modoUsuario == MarkerManager.ModoUsuario.ANDANDO ? this.getAvailableBikesString() : this.getFreeSpotsString(), canvas.getWidth()/2, canvas.getHeight()/2, paint);
        
        saveBitmapToCache(bitmap,modoUsuario);
        
        return bitmap;
    
    }
	
	private Bitmap getBitmapFromCache( MarkerManager.ModoUsuario modoUsuario ) {
		int nBicis = 0;
		int puntuacion = 0;
		if ( modoUsuario == MarkerManager.ModoUsuario.ANDANDO ) {
			nBicis = this.availableBikes;
			puntuacion = this.andando.ordinal();
		} else {
			nBicis = this.freeSpots;
			puntuacion = this.enBici.ordinal();
		}
		
		String key = String.format("%s%d%d",this.isFavorita() + "", puntuacion, nBicis );
		
		return bitmapCache.get(key);
	}

	private void saveBitmapToCache(Bitmap bitmap, MarkerManager.ModoUsuario modoUsuario) {
		int nBicis = 0;
		int puntuacion = 0;
		if ( modoUsuario == MarkerManager.ModoUsuario.ANDANDO ) {
			nBicis = this.availableBikes;
			puntuacion = this.andando.ordinal();
		} else {
			nBicis = this.freeSpots;
			puntuacion = this.enBici.ordinal();
		}
		
		String key = String.format("%s%d%d",this.isFavorita() + "", puntuacion, nBicis );
		bitmapCache.put(key, bitmap);		
	}

	private Bitmap getDrawableResource(MarkerManager.ModoUsuario modoUsuario) {
		//Favorita
		if ( this.isFavorita() ) {
			if ( modoUsuario == MarkerManager.ModoUsuario.ANDANDO ) {
				return drawableFavoritoForPuntuacion( this.andando );
			} else {
				return drawableFavoritoForPuntuacion( this.enBici );
			}
		} else {
			if ( modoUsuario == MarkerManager.ModoUsuario.ANDANDO ) {
				return drawableForPuntuacion( this.andando );
			} else {
				return drawableForPuntuacion( this.enBici );
			}
		}
	}

	private Bitmap drawableForPuntuacion(Puntuacion puntuacion) {
		switch (puntuacion) {
			case muyBueno: return marker_verde;
			case bueno: return marker_amarillo;
			case malo: return marker_rojo;
			case muyMalo: return marker_negro;
			case noDisponible: return marker_gris;
			default: return marker_gris;
		}
	}
	
	private Bitmap drawableFavoritoForPuntuacion(Puntuacion puntuacion) {
		switch (puntuacion) {
			case muyBueno: return marker_verde_fav;
			case bueno: return marker_amarillo_fav;
			case malo: return marker_rojo_fav;
			case muyMalo: return marker_negro_fav;
			case noDisponible: return marker_gris_fav;
			default: return marker_gris_fav;
		}
	}
	
	
}
