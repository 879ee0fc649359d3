/*
 * Holds one coupon's fields as read from a JSON object. Being Serializable lets it travel as an
 * intent extra to DetailsActivity. DatabaseUtils rebuilds it from a table row through the same
 * constructor.
 */
package com.brameria.cusoringo.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A coupon as the server lists it. Dates are "yyyy-MM-dd HH:mm:ss"; fechaFin is null for a coupon
 * without an end date.
 */
public class Coupon implements Serializable {
	private static final long serialVersionUID = 1L;

	private int idCupon;
	private int idCategoria;
	private String titulo;
	private String nombreComercio;
	private String descripcion;
	private String descuento;
	private String foto;
	private double latitud;
	private double longitud;
	private String fechaInicio;
	private String fechaFin;

	/**
	 * Fills the coupon from one object of the server's JSON array.
	 */
	public Coupon(JSONObject json) throws JSONException {
		// Every key except fechaFin is required: the getters throw JSONException on a missing key,
		// so one incomplete object fails the whole parse. getInt also accepts a double such as
		// 12.0, which is what DatabaseUtils.lee puts for integer columns.
		idCupon = json.getInt("idCupon");
		idCategoria = json.getInt("idCategoria");
		titulo = json.getString("titulo");
		nombreComercio = json.getString("nombreComercio");
		descripcion = json.getString("descripcion");
		descuento = json.getString("descuento");
		foto = json.getString("foto");
		latitud = json.getDouble("latitud");
		longitud = json.getDouble("longitud");
		fechaInicio = json.getString("fechaInicio");
		// isNull is checked first so that a null or absent fechaFin becomes a Java null instead of
		// throwing.
		fechaFin = json.isNull("fechaFin") ? null : json.getString("fechaFin");
	}

	public int getIdCupon() {
		return idCupon;
	}

	public int getIdCategoria() {
		return idCategoria;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getNombreComercio() {
		return nombreComercio;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getDescuento() {
		return descuento;
	}

	public String getFoto() {
		return foto;
	}

	public double getLatitud() {
		return latitud;
	}

	public double getLongitud() {
		return longitud;
	}

	public String getFechaInicio() {
		return fechaInicio;
	}

	public String getFechaFin() {
		return fechaFin;
	}
}
