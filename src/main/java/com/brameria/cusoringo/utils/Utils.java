/*
 * Static helpers for fetching a city's coupons over HTTP and parsing the JSON array into Coupon
 * objects, plus a network check, decimal rounding, random strings, event tracking and a share
 * chooser. descargaCupones builds on sendData, and getCoupons wraps descargaCupones to turn
 * failure into an empty list.
 */
package com.brameria.cusoringo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.brameria.cusoringo.model.Coupon;
import com.parse.ParseAnalytics;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Utils {
	private static final String URL_CUPONES = "https://coupons.example/api/ciudades/";
	private static final String CARACTERES = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/**
	 * The city's coupons from the server; an empty list when the download fails.
	 */
	public static List<Coupon> getCoupons(Context context, String nombreCiudad) {
		List<Coupon> cupones = descargaCupones(nombreCiudad);
		// Callers of getCoupons can't tell a failed download from a city with no coupons.
		// CouponsLoader calls descargaCupones directly and so keeps the null.
		return cupones != null ? cupones : new ArrayList<Coupon>();
	}

	/**
	 * Downloads and parses the city's coupons; null when the download or the JSON fails.
	 */
	public static List<Coupon> descargaCupones(String nombreCiudad) {
		// Uri.encode escapes the city name, so a name with spaces or accents stays a single path
		// segment.
		String json = sendData(URL_CUPONES + Uri.encode(nombreCiudad) + "/cupones");
		if (json == null) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(json);
			List<Coupon> cupones = new ArrayList<Coupon>();
			// One bad object throws out of the loop, so the whole download is discarded rather
			// than returned in part.
			for (int i = 0; i < array.length(); i++) {
				cupones.add(new Coupon(array.getJSONObject(i)));
			}
			return cupones;
		} catch (JSONException e) {
			Log.e("invitame", "Cupones no validos de " + nombreCiudad, e);
			return null;
		}
	}

	/**
	 * GET of url; returns the body, or null on any failure or a status other than 200.
	 */
	public static String sendData(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is 15 seconds. Without them, a stalled server could block the calling
			// thread with no limit.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200 counts as failure, and the body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e("invitame", "Error al pedir " + url, e);
			return null;
		} finally {
			// disconnect runs on every way out, including the early non-200 return.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * value rounded to places decimals with a BigDecimal rounding mode, e.g. 850.126 to 850.13
	 * with ROUND_HALF_UP (4).
	 */
	public static double round(double value, int places, int roundingMode) {
		// BigDecimal.valueOf starts from the double's shortest decimal text, so 0.145 to 2 places
		// with ROUND_HALF_UP gives 0.15, not 0.14 from its binary value. roundingMode must be one
		// of BigDecimal's ROUND_ constants (0 to 7), or RoundingMode.valueOf throws.
		return BigDecimal.valueOf(value)
				.setScale(places, RoundingMode.valueOf(roundingMode)).doubleValue();
	}

	public static String getRandomString(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is drawn from the 62 letters and digits of CARACTERES. A length of 0
			// gives an empty string.
			sb.append(CARACTERES.charAt(random.nextInt(CARACTERES.length())));
		}
		return sb.toString();
	}

	/** Tracks a screen or event through Parse analytics. */
	public static void seguimiento(Context context, String evento) {
		ParseAnalytics.trackEvent(evento);
	}

	public static void share(Context context, String title, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser shows title and lets the user pick the app that gets the plain-text subject
		// and body.
		context.startActivity(Intent.createChooser(intent, title));
	}
}
