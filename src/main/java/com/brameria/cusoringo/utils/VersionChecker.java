/*
 * Reads the installed versionCode and the server's version number in one blocking getData call,
 * then answers from those two fields.
 */
package com.brameria.cusoringo.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compares the server's version with the installed versionCode.
 */
public class VersionChecker {
	private static final String URL_VERSION = "https://coupons.example/api/version";

	private int versionInstalada;
	/**
	 * -1 marks an unknown server version. It stays below any positive versionCode, so
	 * isNewVersionAvailable returns false.
	 */
	private int versionServidor = -1;

	/** Blocking: run it off the main thread. */
	public void getData(Context context) {
		try {
			versionInstalada = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Without a versionCode nothing is fetched, and versionServidor stays -1.
			return;
		}
		String json = Utils.sendData(URL_VERSION);
		if (json != null) {
			try {
				versionServidor = new JSONObject(json).getInt("version");
			} catch (JSONException e) {
				versionServidor = -1;
			}
		}
	}

	public boolean isNewVersionAvailable() {
		return versionServidor > versionInstalada;
	}
}
