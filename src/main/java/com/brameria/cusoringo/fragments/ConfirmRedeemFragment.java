/*
 * Shows a coupon's merchant, a random code, a favorite toggle and a redeem button. onCreate loads
 * the coupon from DatabaseUtils by its "idCoupon" argument and starts
 * CheckIfUserCanRedeemCouponTask, which disables the button if the server lists this coupon for
 * the user. A tap on redeem compares the last stored latitude and longitude with the coupon's
 * position and runs RedeemAsync only within MAX_METERS. RedeemAsync reports the redemption, saves
 * the returned points and disables the button. Both tasks build their URLs from userKey, read from
 * the default preferences.
 */
package com.brameria.cusoringo.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.brameria.cusoringo.R;
import com.brameria.cusoringo.model.Coupon;
import com.brameria.cusoringo.utils.DatabaseUtils;
import com.brameria.cusoringo.utils.Utils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmRedeemFragment extends SherlockFragment {
	/**
	 * Limit in meters, compared after rounding: 100.004 m rounds to 100.0 and passes, while 100.02
	 * m fails.
	 */
	private static final int MAX_METERS = 100;
	public static final String TAG = "confirm";
	ImageButton confirmRedeem;
	int idCoupon;
	Coupon coupon;
	String userKey;

	/**
	 * The id goes into the arguments Bundle, where onCreate reads it back.
	 */
	public static ConfirmRedeemFragment newInstance(int id) {

		ConfirmRedeemFragment f = new ConfirmRedeemFragment();

		Bundle args = new Bundle();
		args.putInt("idCoupon", id);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, coupon id 1 is used.
		idCoupon = getArguments() != null ? getArguments().getInt("idCoupon")
				: 1;
		// onCreateView uses coupon without a null check, so the id must exist in the database.
		coupon = DatabaseUtils.getInstance().getCoupon(idCoupon);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		userKey = preferences.getString("userKey", null);
		// The task's result writes to confirmRedeem, which onCreateView assigns.
		new CheckIfUserCanRedeemCouponTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_confirm, container, false);

		TextView title = (TextView) v.findViewById(R.id.title);
		final ImageButton favorite = (ImageButton) v.findViewById(R.id.save);
		confirmRedeem = (ImageButton) v.findViewById(R.id.confirm);

		TextView code = (TextView) v.findViewById(R.id.code);
		// A fresh 10-character code is generated each time the view is built; nothing else in this
		// class uses it.
		code.setText(Utils.getRandomString(10));

		title.setText(coupon.getNombreComercio());

		// Only the delete icon is set here; a coupon that is not a favorite keeps the layout's
		// background.
		if (DatabaseUtils.getInstance().isFavorite(coupon))
			favorite.setBackgroundResource(R.drawable.delete_coupon);

		favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (DatabaseUtils.getInstance().isFavorite(coupon)) {
					// The icon changes and the toast shows only when the database call returns
					// true; a failure changes nothing on screen.
					if (DatabaseUtils.getInstance().deteleFavorite(coupon)) {
						favorite.setBackgroundResource(R.drawable.add_coupon);
						Toast.makeText(
								getActivity(),
								getActivity().getString(
										R.string.favorite_deleted),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (DatabaseUtils.getInstance().addFavorite(coupon)) {
						favorite.setBackgroundResource(R.drawable.delete_coupon);
						Toast.makeText(
								getActivity(),
								getActivity()
										.getString(R.string.favorite_added),
								Toast.LENGTH_SHORT).show();
					}
				}

			}

		});
		/*
		 * Confirmar el canjeo, enviando los datos al servidor
		 */
		confirmRedeem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final float[] dist = new float[1];
				final SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				// With no stored position both values default to 0, which puts the user at 0,0, so
				// a coupon far from there fails the distance check.
				float latitud = prefs.getFloat("latitud", 0);
				float longitud = prefs.getFloat("longitud", 0);
				Location.distanceBetween(latitud, longitud, coupon.getLatitud(),
						coupon.getLongitud(), dist);
				double roundedDistance = Utils.round(dist[0], 2, BigDecimal.ROUND_HALF_UP);
				// For example, 85.3 m starts RedeemAsync, while 140 m shows the "not at the
				// establishment" toast.
				if (roundedDistance <= MAX_METERS) {
					new RedeemAsync(getActivity()).execute();
				} else {
					Toast.makeText(
							getActivity(),
							"No estás en el establecimiento o cerca de éste.",
							Toast.LENGTH_LONG).show();
				}
			}

		});

		return v;
	}

	private class RedeemAsync extends AsyncTask<Void, Void, String> {
		private final ProgressDialog dialog;
		private final Context context;

		public RedeemAsync(Context context) {
			this.context = context;
			this.dialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Validando oferta...");
			this.dialog.show();
		}

		/**
		 * Returns the points string on success, "Error" when the server replies with code 6, and
		 * null when offline, on a failed request or parse, or with no points and no code 6.
		 */
		@Override
		protected String doInBackground(Void... params) {

			String puntos = null;
			ObjectMapper mapper = new ObjectMapper();
			HashMap<String, Object> result = null;
			// Offline, no request is sent and null is returned, which onPostExecute shows as the
			// generic error toast.
			if (Utils.isOnline(context)) {
				String uri = "https://coupons.example/api/cupones/" + userKey
						+ "/" + idCoupon;
				String answer = Utils.sendData(uri);
				if (answer == null) {
					return null;
				}
				try {

					result = mapper.readValue(answer, HashMap.class);
					// Expects "puntos" as a JSON string, since the value is cast to String.
					puntos = (String) result.get("puntos");
					if (puntos == null) {
						// Jackson maps small JSON integers to Integer, so a "codigo" of 6 equals
						// Integer.valueOf(6).
						if (Integer.valueOf(6).equals(result.get("codigo"))) {
							puntos = "Error";
							return puntos;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return puntos;
		}

		@Override
		protected void onPostExecute(String puntos) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// null gives the generic error toast, "Error" the already-redeemed toast, and any
			// other string a successful redemption.
			if (puntos != null) {
				if (puntos.equals("Error")) {
					Toast.makeText(context,
							"No puedes volver a canjear este cupón.",
							Toast.LENGTH_LONG).show();

				} else {
					/*
					 * Salvamos los puntos y lanzamos seguimiento
					 */
					SharedPreferences mPrefs = PreferenceManager
							.getDefaultSharedPreferences(context);
					SharedPreferences.Editor prefsEditor = mPrefs.edit();
					// The points string replaces any earlier value under "points".
					prefsEditor.putString("points", puntos);
					prefsEditor.commit();

					Utils.seguimiento(context,
							"Canjeo " + coupon.getIdCupon() + " "
									+ coupon.getNombreComercio());

					confirmRedeem.setImageResource(R.drawable.canjeado);
					// Disabling the button stops a second request for this coupon from the same
					// view.
					confirmRedeem.setEnabled(false);
				}
			} else {
				Toast.makeText(
						context,
						"Ha habido un error a la hora de procesar el canjeo. Inténtalo de nuevo.",
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * AsyncTask que comprueba contra el servidor si el usuario puede canjear un
	 * cupon.
	 */
	private class CheckIfUserCanRedeemCouponTask extends
			AsyncTask<Void, Void, String> {
		// Taken when the task is made, as getActivity() is null once the fragment is detached.
		private final Context context = getActivity().getApplicationContext();

		@Override
		protected String doInBackground(Void... params) {

			String jSONAnswer = null;
			if (Utils.isOnline(context)) {
				String uri = "https://coupons.example/api/cupones/" + userKey
						+ "/lista";
				jSONAnswer = Utils.sendData(uri);
			}
			return jSONAnswer;
		}

		@Override
		protected void onPostExecute(String jSONAnswer) {
			JSONObject json;
			if (jSONAnswer != null) {
				try {
					/*
					 * Verificacion por JSON de si se puede canjear el cupon
					 */
					json = new JSONObject(jSONAnswer);
					// getString returns the "id" value as text, so an array such as [3,7] or a
					// string holding one both parse; with idCoupon 7 the button is disabled.
					JSONArray jsonForbidden = new JSONArray(json
							.getString("id"));
					for (int i = 0; i < jsonForbidden.length(); i++) {
						String forbiddenCoupon = jsonForbidden.getString(i);
						// Each entry is parsed as an int; the loop does not stop at a match, so
						// every entry is checked.
						if (idCoupon == (Integer.valueOf(forbiddenCoupon))) {
							confirmRedeem.setImageResource(R.drawable.canjeado);
							confirmRedeem.setEnabled(false);
						}
					}
				} catch (JSONException e) {
					// A malformed reply leaves the redeem button enabled.
					e.printStackTrace();
				}
			}
		}
	}
}
