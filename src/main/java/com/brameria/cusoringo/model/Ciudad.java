package com.brameria.cusoringo.model;

import java.util.Comparator;

/**
 * A city the app serves; its id is its index in Constants.CIUDADES_LIST.
 */
public class Ciudad {
	private int id;
	private String nombre;
	private double latitud;
	private double longitud;
	private double distancia;

	/** Orders cities from the nearest to the farthest, by the distance last set. */
	public static Comparator<Ciudad> ciudadComparator = new Comparator<Ciudad>() {
		public int compare(Ciudad c1, Ciudad c2) {
			// A city whose distance was never set compares as 0.0, ahead of any positive distance.
			return Double.compare(c1.distancia, c2.distancia);
		}
	};

	public Ciudad(int id, String nombre, double latitud, double longitud) {
		this.id = id;
		this.nombre = nombre;
		this.latitud = latitud;
		this.longitud = longitud;
	}

	public int getId() {
		return id;
	}

	public String getNombre() {
		return nombre;
	}

	public double getLatitud() {
		return latitud;
	}

	public double getLongitud() {
		return longitud;
	}

	/**
	 * Must be set on every city before sorting with ciudadComparator.
	 */
	public void setDistancia(double distancia) {
		this.distancia = distancia;
	}
}
