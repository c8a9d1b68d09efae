package com.branero.plantillabikes.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.Vector;

/**
 * Esta clase representa un tramo de carril,
 * con su nombre y con un vector de puntos.
 * 
 */
public class TramoCarril {
	private String nombre;
	/**
	 * Points keep their insertion order, and getPuntos returns this same vector.
	 */
	private Vector<LatLng> puntos;
	
	public TramoCarril (String nombre) {
		this.nombre=nombre;
		puntos = new Vector<LatLng>();
	}
	
	public String getNombre () {
		return nombre;
	}
	
	public Vector<LatLng> getPuntos() {
		return puntos;
	}
	
	/**
	 * Takes longitude first, then latitude; the LatLng is built the other way round.
	 */
	public void addPoint ( float Lon, float Lat ) {
		puntos.add(new LatLng(Lat, Lon) );
	}

	@Override
	public String toString() {
		return "Nombre: " + nombre + " " + puntos;
	}

}
