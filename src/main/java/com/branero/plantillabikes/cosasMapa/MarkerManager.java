/*
 * Shows bike-share stations as map markers and runs their info-window balloons. A DownloadManager
 * task downloads stations through JcdCauxConnector, or reads them from a cache file, into a static
 * list and an id-keyed map that outlive any one instance. Each marker's title holds its station
 * id, which is how icons, visibility filters and balloons find the Station. setMapAndProgress must
 * come first. A Timer then triggers a refresh every minute through a Handler, and onDestroy stops
 * the timer and makes any running task drop its results.
 */
package com.branero.plantillabikes.cosasMapa;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.branero.plantillabikes.ApplicationContextProvider;
import com.branero.plantillabikes.R;
import com.branero.plantillabikes.data.CarrilesData;
import com.branero.plantillabikes.data.Station;
import com.branero.plantillabikes.jcdCaux.JcdCauxConnector;
import com.branero.plantillabikes.jcdCaux.ParseException;
import com.branero.plantillabikes.jcdCaux.StationRecivedAdvisor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MarkerManager implements GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener{

	public static enum VisibilidadMarkers
	{
		TODOS,
		FAVORITOS,
		NINGUNO,
	}
	
	public static enum ModoUsuario
	{
		ANDANDO,
		ENBICI,
	}
	
	private Marker selectedMarker;
	/**
	 * Holds the time the data was downloaded, or the timestamp read from the cache file. It is 0
	 * until the first load, so datosObsoletos returns true before that.
	 */
	public long lastLoadTime;
	private static final int TIEMPO_VALIDEZ = 3*60*1000; //3 minutos
	
	//elementos del mapa
	private GoogleMap mapView;
	private ImageButton bAct;
	private LinearLayout pBar;
	
	//la lista de estaciones
	private static Vector<Station> stationsListCache = new Vector<Station>();
	/**
	 * Keyed by station id and read on the UI thread to turn a marker title back into its Station.
	 */
	private static SparseArray<Station> stationsMap = new SparseArray<Station>();
	
	//el contexto que nos feedea
	private Context context;
	
	//lo que tenemos dentro
	private Vector<Marker> markers = new Vector<Marker>();
	private ModoUsuario modoActual = ModoUsuario.ANDANDO;
	private VisibilidadMarkers visivilidadMarkers = VisibilidadMarkers.TODOS;
	
	//cosas para controlar no dar corte a la tarea
	boolean loading = false;
	
	//flag para desechar todo el procesamiento, cuando por ejemplo el usuario sale de la actividad
	boolean valido = true;
	
	//estación del globo
	private Station selectedStation = null;
	
	// constructor
	public MarkerManager(Context context)
	{
		this.context = context;
	}
	
	/**
	 * With an empty cache this starts a DownloadManager without an argument, so it reads the cache
	 * file or downloads. Otherwise it redraws straight from memory. Each call makes a new Timer
	 * and sets valido back to true.
	 */
	public void setMapAndProgress(GoogleMap m, ImageButton b, LinearLayout p)
	{
		mapView = m;
		bAct = b;
		pBar = p;
		mapView.setInfoWindowAdapter(this);
		mapView.setOnInfoWindowClickListener(this);
		if (stationsListCache.size()<=0)
			new DownloadManager().execute();
		else
		{
			Collections.sort(stationsListCache);
			addAllMarkers(stationsListCache);
			setBotonActualizar(ModoActualizar.LISTO);
		}
		theTimer = new Timer();
		tarea = new tareaPeriodica();
		// First run after 60000 ms, then every 60000 ms.
		theTimer.schedule(tarea, periodoUpdateMs, periodoUpdateMs);
		valido = true;
	}
	
	private static final long periodoUpdateMs = 60000; //en ms
	private Timer theTimer;
	private tareaPeriodica tarea;
	private void addAllMarkers(Vector<Station> lista)
	{
		// Old markers are removed first, so a full redraw never leaves duplicates. stationsMap is
		// rebuilt from the same list here, on the UI thread that reads it, so it always matches
		// the markers.
		removeAll();
		stationsMap.clear();
		for (Station est: lista)
		{
			stationsMap.put(est.getId(), est);
			MarkerOptions opt = fromStation(est);
			Marker mk = mapView.addMarker(opt);
			markers.add(mk);
		}
	}
	
	/**
	 * Used while stations stream in; stationsMap is not touched because newStationParsed has
	 * already added the station.
	 */
	private void addOnlyOne (Station est)
	{
		MarkerOptions opt = fromStation(est);
		Marker mk = mapView.addMarker(opt);
		markers.add(mk);
	}

	private MarkerOptions fromStation (Station est)
	{
		MarkerOptions opt = new MarkerOptions();

		opt.position(est.getLatLng());
		
		//el titulo guarda el id de la estación
		opt.title(""+est.getId());
		// The icon follows the current modoActual, so setModoActual has to swap the icons of
		// markers already on the map.
		opt.icon(BitmapDescriptorFactory.fromBitmap(est.getBitmap(modoActual)));
		return opt;
	}
	
	private void removeAll()
	{
		for (Marker mk: markers)
			mk.remove();
		markers.clear();
	}
	
	/**
	 * FAVORITOS shows only markers whose station is a favourite, NINGUNO hides all, and any other
	 * mode shows all. The mode is stored so onPostExecute can apply it again to markers added
	 * later.
	 */
	public void setMarkersVisivility(VisibilidadMarkers modo)
	{
		visivilidadMarkers = modo;
		switch (visivilidadMarkers)
		{
		case FAVORITOS:
			for (Marker mk: markers)
				if(stationsMap.get(Integer.parseInt(mk.getTitle())).isFavorita())
					mk.setVisible(true);
				else
					mk.setVisible(false);
			break;
		case NINGUNO:
			for (Marker mk: markers)
			mk.setVisible(false);
			break;
		default:
			for (Marker mk: markers)
				mk.setVisible(true);
			break;
		}
	}
	public VisibilidadMarkers getMarkersVisivility()
	{
		return visivilidadMarkers;
	}
	
	public void setModoActual(ModoUsuario modo)
	{
		for (Marker mk : markers)
			mk.setIcon(BitmapDescriptorFactory.fromBitmap(stationsMap.get(Integer.parseInt(mk.getTitle())).getBitmap(modo)));
		
		modoActual = modo;
	}
	
	public ModoUsuario getModoActual()
	{
		return modoActual;
	}
	
	public void refresh()
	{
		// The loading flag is true from onPreExecute to onPostExecute, so refresh does nothing
		// while a download is running.
		if (loading) return;
		
		//vaciamos el cache
		stationsListCache.clear();
		
		//update con el animado
		setBotonActualizar(ModoActualizar.ACTUALIZANDO);
		
		//lanzamos la tarea re-cargar
		new DownloadManager().execute(true);
	}
	
	public boolean datosObsoletos()
	{
		// TIEMPO_VALIDEZ is 3*60*1000 = 180000 ms; data loaded 200000 ms ago is obsolete, data
		// loaded 100000 ms ago is not.
		if (System.currentTimeMillis()-lastLoadTime > TIEMPO_VALIDEZ)
			return true;
		else
			return false;
	}
	
	private enum ModoActualizar
	{
		ACTUALIZANDO,
		LISTO,
	}
	
	/**
	 * Hides the refresh button while the progress bar spins, and the other way round.
	 */
	private void setBotonActualizar (ModoActualizar modo)
	{
		switch (modo)
		{
		case ACTUALIZANDO:
			bAct.setVisibility(View.GONE);
			pBar.setVisibility(View.VISIBLE);
			break;
		case LISTO:
			bAct.setVisibility(View.VISIBLE);
			pBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	public void onDestroy()
	{
		//marca el proceso de descarga como que no hay que actualizar porque estamos cerrando el mapa
		valido = false;
		if (theTimer != null)
		{
			tarea.cancel();
			theTimer.cancel();
			tarea = null;
			theTimer = null;
		}
		mapView = null;
		selectedStation = null;
		markers.clear();
	}
	
	/**
	 * la tarea en segundo plano para hacer los refresh y no invadir el ui hilo. Cachea los datos en un fichero
	 *
	 */
	public class DownloadManager extends AsyncTask<Boolean, Station, String> implements StationRecivedAdvisor
	{
		private static final String DEBUG_TAG = "DownlodManager";
		
		/**
		 * Lives in the app cache directory and is read by loadFromCache and written by saveCache.
		 */
		File fileCacheStations = new File(ApplicationContextProvider.getContext().getCacheDir()+"/estaciones.bin"); //aqui es donde se alojan los ficheros

		@Override
		protected String doInBackground(Boolean... comparar) {
			// An argument of true means only compare with a fresh download. Otherwise a cache file
			// is read first and then compared, or with no file firstLoad downloads. If reading the
			// cache fails, the list, map and file are cleared, so the compare that follows finds
			// stationsMap empty and usually replaces.
			if (comparar != null && comparar.length == 1 && comparar[0])
				compare();
			else if (fileCacheStations.exists())
			{
				try
				{
					loadFromCache();
				}
				catch (Exception e)
				{
					//si a la mínima se va al otro lado... borrar
					stationsListCache.clear();
					stationsMap.clear();
					try
					{
						if (fileCacheStations.exists())
							fileCacheStations.delete();
					}
					catch (Exception e1){}
				}
				compare();
			}
			else
				firstLoad();
			
			
			return null;
		}

		@Override
		public void newStationParsed(Station est) {
			stationsListCache.add(est);
			stationsMap.put(est.getId(), est);
			publishProgress(est);
		}
		
		@Override
		protected void onProgressUpdate(Station... values) {
			super.onProgressUpdate(values);
			if (!valido) return;
			// publishProgress() with no arguments gives an empty array, which asks for a full
			// redraw from stationsListCache.
			if (values != null && values.length > 0)
			{
				Station est = values[0];
				addOnlyOne(est);
			}
			else
				addAllMarkers(stationsListCache);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// loading is cleared before the valido check, so an abandoned task does not block
			// later refreshes.
			loading = false;
			if (!valido) return;
			setBotonActualizar(ModoActualizar.LISTO);
			setMarkersVisivility(visivilidadMarkers);
			super.onPostExecute(result);
		}
		
		private void loadFromCache()
		{
			// The file format is a long timestamp, a signed 16-bit station count, and then each
			// station read by the Station(DataInputStream) constructor, the same order saveCache
			// writes.
			try (FileInputStream file = new FileInputStream(fileCacheStations)) {
				DataInputStream data = new DataInputStream(file);
				lastLoadTime = data.readLong();
				short nEst = data.readShort();
				for (int i = 0; i<nEst; i++)
				{
					newStationParsed(new Station(data));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		private void firstLoad()
		{
			// The connector reports each station to this task's newStationParsed, so markers
			// appear one by one. After a ParseException the stations that already arrived are
			// still sorted, redrawn and saved.
			try {
				JcdCauxConnector.completeInfo(CarrilesData.getInstance(context).contract, this);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			lastLoadTime = System.currentTimeMillis();
			Collections.sort(stationsListCache);
			publishProgress();
			
			saveCache(stationsListCache);
		}
		
		//en caso de que esten ya cargadas compara los nuevos datos con los viejos
		private void compare()
		{
			// Fresh stations go into a local vector and are not published until replace.
			final Vector<Station> newStations = new Vector<Station>(); //no necesitamos concurrente ya no se usa en la ui
			try {
				JcdCauxConnector.completeInfo(CarrilesData.getInstance(context).contract, new StationRecivedAdvisor() {
					
					@Override
					public void newStationParsed(Station est) {
						newStations.add(est);
					}
				});
			} catch (ParseException e) {
				e.printStackTrace();
				// On a failed download the timestamp, list and markers stay as they were.
				return;
			}
			lastLoadTime = System.currentTimeMillis();
			
			// stationsMap is still full after refresh clears the list, so it is what the count and
			// isTheSame checks compare against. A different count, a station that is not the same,
			// or a full match all end in replace; only a ParseException leaves the old list.
			if (newStations.size() != stationsMap.size())
				replace(newStations);
			else
			{
				for (Station est: newStations)
				{
					Station oldStat = stationsMap.get(est.getId());
					if (oldStat != null && oldStat.isTheSame(est))
					{
						// Copies the live counts into the old Station objects before the list is
						// swapped.
						oldStat.setAvailableBikes(est.getAvailableBikes());
						oldStat.setFreeSpots(est.getFreeSpots());
					}
					else
					{
						replace(newStations);
						return;
					}
				}
				replace(newStations);
			}
		}
		
		private void replace(Vector<Station> newStations)
		{
			//la vieja a tomar por culo
			stationsListCache = null;
			Collections.sort(newStations);
			// The static list now points at the downloaded vector, sorted, and the full redraw
			// that follows rebuilds the markers from it.
			stationsListCache = newStations;
			// The full redraw rebuilds stationsMap on the UI thread.
			publishProgress();
			
			saveCache(newStations);
		}
		
		private void saveCache(Vector<Station> stations)
		{
			try {
				// Writes lastLoadTime, so callers set it before saving; the station count is
				// written with writeShort.
				fileCacheStations.createNewFile();
				FileOutputStream file = new FileOutputStream(fileCacheStations);
				DataOutputStream data = new DataOutputStream(file);
				data.writeLong(lastLoadTime);
				data.writeShort(stations.size());
				for (Station est:stations)
					est.serialize(data);
				data.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Timer tasks run on the timer's own thread; this handler moves the call to refresh onto the
	 * thread that built the MarkerManager.
	 */
	private class myHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
			refresh();
		}
	}
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the constructing thread, so
	 * MarkerManager has to be created on a thread that has one.
	 */
	private myHandler theHandler = new myHandler();
	
	private class tareaPeriodica extends TimerTask
	{
		@Override
		public void run() 
		{
			// The message carries no data; any message makes the handler refresh.
			theHandler.sendEmptyMessage(0);
		}
	}
	
	//para el globo
	public boolean canCloseBallon()
	{
		// True only while the balloon of the remembered marker is still shown.
		return (selectedStation != null && selectedMarker != null && selectedMarker.isInfoWindowShown());
	}
	public void closeBallon()
	{
		// Needs canCloseBallon to be true first; otherwise selectedMarker can be null.
		selectedMarker.hideInfoWindow();
		selectedStation = null;
		selectedMarker = null;
	}
	
	//esto para el popup
	@Override
	public View getInfoContents(Marker mk) {

		// recuperamos la estación
		Station est = stationsMap.get(Integer.parseInt(mk.getTitle()));

		// guarda la estación seleccionada
		selectedStation = est;
		// The station and marker are remembered for closeBallon and onInfoWindowClick.
		selectedMarker = mk;

		// la vista
		Context contexto = ApplicationContextProvider.getContext();
		View base = View.inflate(contexto, R.layout.ballon, null);
		// The balloon background is multiplied by the mascaraPrincipal colour.
		base.getBackground().setColorFilter(
				contexto.getResources().getColor(R.color.mascaraPrincipal),
				PorterDuff.Mode.MULTIPLY);

		// datos
		TextView titulo = (TextView) base.findViewById(R.id.TituloGlobo);
		titulo.setText(est.getStationName());
		TextView bicis = (TextView) base.findViewById(R.id.NumberAvaliable);
		bicis.setText(est.getAvailableBikesString());
		TextView huecos = (TextView) base.findViewById(R.id.NumberFree);
		huecos.setText(est.getFreeSpotsString());

		// estrellita
		ImageButton fav = (ImageButton) base.findViewById(R.id.imageButtonFavoritos);
		if (selectedStation.isFavorita())
			fav.setImageDrawable(ApplicationContextProvider.getContext()
					.getResources().getDrawable(R.drawable.fav));
		else
			fav.setImageDrawable(ApplicationContextProvider.getContext()
					.getResources().getDrawable(R.drawable.no_fav));

		return base;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning the same view here makes the map use it as the whole window instead of placing
		// it inside the default frame.
		return this.getInfoContents(marker);
	}

	/**
	 * Toggles the favourite flag of the remembered station and updates its icon. Hiding and
	 * showing the window again makes the map call getInfoContents, which draws the new star.
	 */
	@Override
	public void onInfoWindowClick(Marker mk) {
		selectedStation.setFavorita(!selectedStation.isFavorita());
		mk.setIcon(BitmapDescriptorFactory.fromBitmap(selectedStation
				.getBitmap(modoActual)));

		mk.hideInfoWindow();
		mk.showInfoWindow();

	}
}
