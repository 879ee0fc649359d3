package com.brameria.cusoringo;

import android.app.Application;

import com.brameria.cusoringo.utils.DatabaseUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;

/**
 * Sets up Parse (its keys are in settings.xml), the image loader and the database before any
 * screen runs.
 */
public class Invitame extends Application {
	private int categoria;

	@Override
	public void onCreate() {
		super.onCreate();
		// Parse has to be initialised here, before any ParseAnalytics call made through
		// Utils.seguimiento.
		Parse.initialize(this, getString(R.string.parse_application_id),
				getString(R.string.parse_client_key));
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Only hands over the context; the database opens on the first getInstance.
		DatabaseUtils.init(this);
	}

	/** The category on show. */
	public void setCategoria(int categoria) {
		this.categoria = categoria;
	}
}
