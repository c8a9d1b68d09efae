/*
 * Draws bike lanes on a GoogleMap as one polyline per TramoCarril, joining that tramo's points in
 * order, and keeps the polylines so setEnabled can show or hide all of them at once.
 */
package com.branero.plantillabikes.cosasMapa;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.branero.plantillabikes.data.TramoCarril;

import java.util.Vector;

public class CarrilesManager{
		
	private Vector<Polyline> polilynes = new Vector<Polyline>();
	private GoogleMap map;
	
	public CarrilesManager(GoogleMap m, TramoCarril[] carriles)
	{
		map = m;
		for (TramoCarril tramo: carriles)
		{
			PolylineOptions pol = new PolylineOptions();
			for(LatLng punto: tramo.getPuntos())
				pol.add(punto);
			// Keeping the returned Polyline lets visibility change later without drawing it again.
			polilynes.add(m.addPolyline(pol));
		}
	}
	
	public void setEnabled(boolean visivility)
	{
		for (Polyline pl:polilynes)
			pl.setVisible(visivility);
	}
}
