package com.brameria.cusoringo;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.brameria.cusoringo.model.Coupon;
import com.brameria.cusoringo.utils.Utils;

import java.util.List;

/**
 * Downloads the city's coupons when started; the result is null when the download fails.
 */
public class CouponsLoader extends AsyncTaskLoader<List<Coupon>> {
	private String ciudad;

	public CouponsLoader(Context context, int categoria, String ciudad) {
		super(context);
		this.ciudad = ciudad;
	}

	@Override
	protected void onStartLoading() {
		// Nothing is kept between starts, so every start, including a return to the screen, runs a
		// fresh download.
		forceLoad();
	}

	@Override
	public List<Coupon> loadInBackground() {
		return Utils.descargaCupones(ciudad);
	}
}
