package com.brameria.cusoringo.utils;

import com.brameria.cusoringo.model.Ciudad;

/**
 * Fixed data; MainActivity indexes CIUDADES_LIST with the cityID extra.
 */
public class Constants {
	/** The cities served; each one's id is its index here, and city 0 is the fallback. */
	public static Ciudad[] CIUDADES_LIST = {
			new Ciudad(0, "Madrid", 40.4168, -3.7038),
			new Ciudad(1, "Barcelona", 41.3874, 2.1686),
			new Ciudad(2, "Valencia", 39.4699, -0.3763) };
}
