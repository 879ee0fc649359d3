/*
 * Lists the coupons of category 5 (nearby) with each row's distance from the last stored location
 * and a countdown to the coupon's end date that ticks every second. In onActivityCreated, if the
 * network location provider is on, MyLocation is asked for a fix; otherwise a button opens the
 * location settings and onActivityResult tries again. locationResult writes the coordinates to the
 * default SharedPreferences and runs setData on the UI thread, which loads the coupons, builds
 * myData to match them and starts mRunnable. The search view in the options menu feeds its text to
 * the adapter's Filter, which matches coupon titles.
 */
package com.brameria.cusoringo.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brameria.cusoringo.Invitame;
import com.brameria.cusoringo.R;
import com.brameria.cusoringo.model.Coupon;
import com.brameria.cusoringo.utils.Constants;
import com.brameria.cusoringo.utils.DatabaseUtils;
import com.brameria.cusoringo.utils.MyLocation;
import com.brameria.cusoringo.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NearbyFragmentBAK extends FixedListFragment {

	public static final String TAG = "nearby";
	/**
	 * Read by mRunnable on each tick; clearing it ends the loop at the next tick, but does not
	 * remove a tick that is already posted.
	 */
	private boolean mCountersActive;
	OnCuponSelectedListener mListener;
	PullToRefreshListView mPullRefreshListView;
	MyLocation myLocation;
	int categoria;
	LinearLayout noGPSLayout;
	/**
	 * cupones and myData match by index: myData.get(i) holds the countdown for cupones.get(i), and
	 * setData rebuilds both together.
	 */
	List<Coupon> cupones;
	List<MyData> myData;
	/**
	 * Created in setData, so it is null until the first location result arrives; stopStart posts
	 * to it and must not run before then.
	 */
	private Handler mHandler;
	private CuponesAdapter adapter;

	/**
	 * Each tick recomputes the text of every entry whose count is not negative (-1 marks no end
	 * date or one that does not parse), redraws the visible rows, and posts itself again after
	 * 1000 ms while the flag stays set. An entry whose end date has passed keeps its count (0 for
	 * a fresh entry), so it is still refreshed and shows the finished text.
	 */
	private final Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (mCountersActive) {
				if (myData != null) {
					for (int i = 0; i < myData.size(); i++) {
						MyData dato = myData.get(i);
						if (dato.getCount() >= 0) {
							dato.rellenaTexto(cupones.get(i));
						}

					}
					adapter.notifyDataSetChanged();
				}
				mHandler.postDelayed(this, 1000);
			}

		}
	};

	public NearbyFragmentBAK() {
	}

	/**
	 * Builds the fragment with argument categoria set to 5, the nearby category.
	 */
	public static NearbyFragmentBAK newInstance() {
		NearbyFragmentBAK f = new NearbyFragmentBAK();

		Bundle args = new Bundle();
		args.putInt("categoria", 5);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called, which is where the search view is wired.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout supplies the pull-to-refresh list, the container shown when no location
		// provider is on, and its settings button.
		View v = inflater.inflate(R.layout.list_content_nearby, container,
				false);
		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.pull_refresh_list);
		noGPSLayout = (LinearLayout) v.findViewById(R.id.settingsContainer);
		Button settingsButton = (Button) v.findViewById(R.id.open_settings);

		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0 is what onActivityResult checks to know the user is back from the
				// location settings.
				NearbyFragmentBAK.this.startActivityForResult(
						new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
						0);
			}
		});

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {// se viene de los ajustes de GPS
			LocationManager manager = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			// The provider state is checked directly instead of resultCode; if it is still off,
			// the settings prompt stays on screen.
			if (manager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				mProgressContainer.setVisibility(View.VISIBLE);
				noGPSLayout.setVisibility(View.GONE);
				myLocation = new MyLocation();
				myLocation.getLocation(getActivity(), locationResult);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Create an empty adapter we will use to display the loaded data.
		adapter = new CuponesAdapter(getActivity(), DatabaseUtils.getInstance()
				.getCouponsCategory(categoria));
		// setData(null) clears the list but leaves the internal data reference in place for the
		// filter.
		adapter.setData(null);

		// creamos la vista vacia
		TextView emptyView = new TextView(getActivity());
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		emptyView.setTextSize(20);
		emptyView.setVisibility(View.GONE);
		emptyView.setGravity(Gravity.CENTER);
		// Rows carry their own spacing, so the list draws no dividers.
		getListView().setFastScrollEnabled(true);
		getListView().setDivider(null);
		getListView().setDividerHeight(0);

		setListAdapter(adapter);
		setListShown(true);
		// With the mode DISABLED the list cannot be pulled, so the refresh listener set below
		// fires only if the mode is changed.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		// The adapter above was built while categoria still held its default 0; setData(null)
		// cleared those items, and setData() later replaces them with category 5.
		categoria = 5; // '5' es cercanos
		((Invitame) getActivity().getApplication()).setCategoria(categoria);

		// The same check runs again in onActivityResult and on each pull-to-refresh; every branch
		// that starts a fix ends in locationResult and then setData.
		LocationManager manager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);

		// check if enabled and if not show the button to the location settings
		if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// Si el provider de Network no esta habilitado, ocultamos datos y
			// mostramos boton de ajustes
			mProgressContainer.setVisibility(View.GONE);
			noGPSLayout.setVisibility(View.VISIBLE);

		} else {
			myLocation = new MyLocation();
			myLocation.getLocation(getActivity(), locationResult);

		}

		// Clears any refreshing state left on the list before the listener is attached.
		mPullRefreshListView.onRefreshComplete();
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The label is the current date and time in short form, shown as the time
						// of the last refresh.
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						mPullRefreshListView.setLastUpdatedLabel(label);

						LocationManager manager = (LocationManager) getActivity()
								.getSystemService(Context.LOCATION_SERVICE);
						// Si el provider de Network no esta habilitado,
						// ocultamos
						// datos y mostramos boton de ajustes
						if (!manager
								.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
							mProgressContainer.setVisibility(View.GONE);
							noGPSLayout.setVisibility(View.VISIBLE);
						} else {
							Log.i("localizando", "PullToRefresh");
							// cogemos otra vez nuestra ubicacion
							myLocation = new MyLocation();
							myLocation.getLocation(getActivity(),
									locationResult);
						}

					}
				});

	}

	/**
	 * Toggles the countdown loop: if it is running, it stops on its next tick; otherwise it starts
	 * at once.
	 */
	private void stopStart() {
		if (mCountersActive) {
			mCountersActive = false;
		} else {
			mCountersActive = true;
			mHandler.post(mRunnable);
		}
	}

	/**
	 * The host activity must implement this (checked in onAttach); it receives the row position
	 * and the category when a row's button is tapped.
	 */
	public interface OnCuponSelectedListener {
		public void onCuponSelected(int posicion, int categoria);
	}

	@Override
	public void onStop() {
		if (myLocation != null) {
			// Ends the location request started in onActivityCreated, onActivityResult or a
			// refresh.
			myLocation.stopListening();
		}
		// The countdown stops while the screen is away; onStart starts it again.
		mCountersActive = false;
		if (mHandler != null) {
			// Removing the posted tick ends the loop now instead of at the next tick; mHandler is
			// null until setData has run once.
			mHandler.removeCallbacks(mRunnable);
		}
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		// A non-null cupones means setData has run, so mHandler exists when stopStart posts to it.
		if (cupones != null && !mCountersActive) {
			stopStart();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mListener = (OnCuponSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnCuponSelectedListener");
		}
	}

	/**
	 * The ArrayAdapter's own store holds the rows on screen, which the filter replaces; data is
	 * the full list the filter searches, and getView uses it to find a row's myData entry.
	 */
	private class CuponesAdapter extends ArrayAdapter<Coupon> implements
			Filterable {

		private final LayoutInflater mInflater;
		private List<Coupon> originalData;
		private List<Coupon> data;

		public CuponesAdapter(Context context, List<Coupon> objetos) {
			super(context, android.R.layout.simple_list_item_2, objetos);
			data = objetos;
			originalData = objetos;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public boolean isEnabled(int position) {
			// No row is selectable or clickable in the ListView; taps go through each row's item
			// button instead.
			return false;
		}

		/**
		 * clear() plus add() per coupon; each add notifies the list, as ArrayAdapter notifies on
		 * change by default.
		 */
		public void setData(List<Coupon> data) {
			clear();
			// A null argument empties the displayed items but keeps the previous data list, which
			// the filter still reads.
			if (data != null) {
				this.data = data;
				for (Coupon coupon : data) {
					add(coupon);
				}
			}
		}

		public List<Coupon> getData() {
			return data;
		}

		@Override
		public int getCount() {
			// The count is of the items the ArrayAdapter holds, which the filter publishes.
			return super.getCount();
		}

		@Override
		public Coupon getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so ids change when a search filters the list.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// The image frame is half the screen width tall; for example a 720 px wide screen
			// gives a 360 px frame, the same 2:1 shape as the 480 by 240 thumbnail requested
			// below.
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			final int anchoTotal = displaymetrics.widthPixels;
			int altoFinal = anchoTotal / 2;

			// Creo el objeto que contendra la informacion recogida
			// del Layout. La configuracion del reciclado se mantiene.
			final View view;

			// Reciclado: obtenemos el objeto existente o lo creamos.
			if (convertView == null) {
				// A recycled view still holds the last row's values, so every field below is set
				// again for this coupon.
				view = mInflater.inflate(R.layout.coupon_list_item, parent,
						false);
			} else {
				view = convertView;
			}

			Coupon coupon = getItem(position);
			FrameLayout frameContainer = (FrameLayout) view
					.findViewById(R.id.frameContainer);
			LinearLayout.LayoutParams frameContainerParams = (android.widget.LinearLayout.LayoutParams) frameContainer
					.getLayoutParams();
			frameContainerParams.height = altoFinal;
			// myData follows the whole list (data), while a search leaves only its matches in the
			// adapter, so the row's entry is taken by the coupon's place in data.
			MyData dato = myData.get(data.indexOf(coupon));
			TextView separator = (TextView) view.findViewById(R.id.separator);
			TextView titulo;
			TextView description;
			ImageView image;
			ProgressBar pb;
			TextView distance;
			ImageButton item;
			TextView discount;
			TextView remain;
			ImageView clock;
			titulo = (TextView) view.findViewById(R.id.titulo);
			description = (TextView) view.findViewById(R.id.description);
			image = (ImageView) view.findViewById(R.id.image);

			pb = (ProgressBar) view.findViewById(R.id.progress_bar);

			distance = (TextView) view.findViewById(R.id.distance);
			item = (ImageButton) view.findViewById(R.id.item);
			discount = (TextView) view.findViewById(R.id.discount);
			remain = (TextView) view.findViewById(R.id.remain);
			clock = (ImageView) view.findViewById(R.id.clock);

			distance.setVisibility(View.VISIBLE);
			// The image stays hidden until the loader's onLoadingComplete shows it and hides the
			// progress bar, so a recycled row does not show the old picture in the meantime.
			image.setVisibility(View.INVISIBLE);

			discount.setText(coupon.getDescuento());
			titulo.setText(coupon.getNombreComercio());
			description.setText(coupon.getDescripcion());

			float[] dist = new float[1];
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			// These coordinates are written by locationResult; if none are stored they default to
			// 0,0.
			float latitud = preferences.getFloat("latitud", 0);
			float longitud = preferences.getFloat("longitud", 0);

			// distanceBetween writes the distance in meters into dist[0].
			Location.distanceBetween(latitud, longitud, coupon.getLatitud(),
					coupon.getLongitud(), dist);
			double distRedondeada = Utils.round(dist[0], 2, BigDecimal.ROUND_HALF_UP);
			// Under 1000 m the rounded meters are shown; from 1000 m on the value is divided by
			// 1000 and shown in km, so 999.99 stays in meters and 1000.0 shows as km.
			if (distRedondeada >= 1000) {
				distance.setText("est\u00e1s a "
						+ Utils.round(dist[0] / 1000.0, 2, BigDecimal.ROUND_HALF_UP) + " km");

			} else {
				distance.setText("est\u00e1s a " + distRedondeada + " m");
			}
			ImageLoader imageLoader = ImageLoader.getInstance();

			// Thumbnails are cached in memory and on disk and downsampled by powers of two to fit
			// the view.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory().cacheOnDisc()
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

			// The coupon's photo name goes into a thumbnail request for 480 by 240 pixels,
			// cropped, at quality 60.
			String urlImagen = "http://images.example/dt/php/thumb/thumb.php?src=http://images.example/dt/img/empresas/"
					+ coupon.getFoto()
					+ "&h=240&w=480&zc=1&q=60";

			imageLoader.displayImage(urlImagen, image, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							image.setVisibility(View.VISIBLE);
							pb.setVisibility(View.GONE);
						}
					});

			// position is the place in the adapter's current items, which a search may have
			// narrowed, and categoria goes with it.
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mListener.onCuponSelected(position, categoria);

				}
			});

			separator.setVisibility(View.GONE);

			if (coupon.getFechaFin() == null) {

			} else {

			}

			if (dato.getCount() > 0) {

			}
			// An empty text means no countdown (no end date, or one that did not parse), so the
			// clock and remaining time are hidden; otherwise the text from myData, refreshed each
			// second by mRunnable, is shown.
			if (dato.getText() == "") {
				clock.setVisibility(View.GONE);
				remain.setVisibility(View.GONE);

			} else {
				clock.setVisibility(View.VISIBLE);
				remain.setVisibility(View.VISIBLE);
				remain.setText(dato.getText());

			}

			return view;
		}

		@Override
		public Filter getFilter() {
			// A new Filter is built on each call; Android's Filter runs performFiltering on a
			// worker thread and publishResults on the UI thread.
			Filter filter = new Filter() {

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {

					// For an empty constraint this is the data list itself, so the rows become the
					// full list again.
					List<Coupon> datos = (ArrayList<Coupon>) results.values;
					clear();
					addAll(datos);
					notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					ArrayList<Coupon> tempList = new ArrayList<Coupon>();
					// constraint is the text to filter against,
					// data is the data set to filter from
					if (data != null) {
						// An empty query returns the whole list; collapsing the search item
						// filters with "" to get back there.
						if (constraint.equals("")) {
							Log.i("buscando",
									"Buscando nada, mostrando datos originales");
							filterResults.values = data;
							filterResults.count = data.size();
						} else {

							Log.i("buscando", "Busqueda Por texto "
									+ constraint);
							// Case-insensitive substring match on the coupon title: for example
							// "piz" matches a title "Pizzeria Roma".
							int length = data.size();
							int i = 0;
							while (i < length) {
								Coupon item = data.get(i);
								// matching items go to the result list

								String nombreComercio = item.getTitulo()
										.toLowerCase();
								if (nombreComercio.contains(constraint.toString().toLowerCase())) {
									tempList.add(item);
								}

								i++;
							}
							filterResults.values = tempList;
							filterResults.count = tempList.size();
						}
					}
					return filterResults;
				}

			};

			return filter;
		}
	}

	/**
	 * Countdown state for one coupon: the text shown in its row and the milliseconds left, with -1
	 * meaning no countdown.
	 */
	private class MyData {

		private String text;
		private long count;

		public MyData(String t, int c) {
			text = t;
			count = c;
		}

		public MyData() {

		}

		public String getText() {
			return text;
		}

		public void setText(String texto) {
			text = texto;
		}

		public void setCount(long num) {
			count = num;
		}

		public long getCount() {
			return count;
		}

		public String getCountAsString() {
			return Long.toString(count);
		}

		public void reduceCount() {
			// The count never goes below zero.
			if (count > 0) {
				count--;
			}
		}

		/**
		 * Parses the end date as yyyy-MM-dd HH:mm:ss in the device's time zone, takes the
		 * milliseconds left until then and formats them as the countdown text.
		 */
		public void rellenaTexto(Coupon coupon) {

			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			long dif;

			String salida;
			long dia;
			long hora;
			long minuto;
			long segundo;

			String diaUnidad;

			// les pongo ceros delante a las unidades
			String sSegundo;

			Date d;
			String fechaFin = coupon.getFechaFin();
			if (fechaFin == null) {
				d = null;
				setCount(-1);
				setText("");

			} else {

				d = null;
				try {
					d = formatter.parse(fechaFin);
				} catch (ParseException e) {
					e.printStackTrace();
					// An end date that doesn't parse shows no countdown, as one without an end date.
					setCount(-1);
					setText("");
					return;
				}

				// Milliseconds from now to the end date; negative once it has passed.
				dif = d.getTime() - System.currentTimeMillis();

				// Once the end has passed the text becomes the finished message and the count is
				// left as it was.
				if (dif < 0) {
					salida = "\u00a1Terminado!";
				} else {
					setCount(dif);
					// Example: dif = 90,061,000 ms is 90,061 s, giving second 1, minute 1, hour 1
					// and day 1, shown as "1 día, 1:1:01"; only the seconds get a leading zero.
					segundo = (dif / 1000) % 60;
					minuto = (dif / (60 * 1000)) % 60;
					hora = (dif / (60 * 60 * 1000)) % 24;
					// 60*60*1000*24 is 86,400,000, which fits in an int before dif, a long, is
					// divided by it.
					dia = (dif / (60 * 60 * 1000 * 24));

					if (dia >= 1) {
						diaUnidad = " d\u00edas";
						if (dia == 1) {
							diaUnidad = " d\u00eda";
						}
						if (segundo < 10) {
							sSegundo = "0" + segundo;
							salida = dia + diaUnidad + ", " + hora + ":"
									+ minuto + ":" + sSegundo;
						} else {
							sSegundo = String.valueOf(segundo);
							salida = dia + diaUnidad + ", " + hora + ":"
									+ minuto + ":" + sSegundo;
						}

					} else {
						if (segundo < 10) {
							sSegundo = "0" + segundo;
							salida = hora + ":" + minuto + ":" + sSegundo;
						} else {
							sSegundo = String.valueOf(segundo);
							salida = hora + ":" + minuto + ":" + sSegundo;
						}
					}
				}

				setText(salida);

			}

		}
	}

	/**
	 * Builds a new myData in the same order as cupones and fills each entry at once, so rows have
	 * text before the first tick.
	 */
	public void creaMyData(List<Coupon> cupones) {
		myData = new ArrayList<MyData>();

		for (int i = 0; i < cupones.size(); i++) {
			MyData dato = new MyData();
			Coupon coupon = cupones.get(i);
			dato.rellenaTexto(coupon);
			myData.add(dato);

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Expects a near_search item whose action view is a SearchView, and colors its text field.
		MenuItem item = menu.findItem(R.id.near_search);
		SearchView searchView = (SearchView) item.getActionView();
		AutoCompleteTextView searchText = (AutoCompleteTextView) searchView
				.findViewById(R.id.abs__search_src_text);

		searchText.setHintTextColor(Color.WHITE);
		searchText.setTextColor(Color.WHITE);
		searchText.setBackgroundColor(getResources().getColor(
				R.color.verdeBuscador));

		item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				Log.i("buscando", "ocultando banner");
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				Log.i("buscando", "muestro banner");

				// Collapsing the search restores the full list through an empty filter.
				adapter.getFilter().filter("");
				return true;
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				Log.i("buscando", "texto nuevo " + newText);
				// Each change of the query filters again; returning false leaves the SearchView's
				// default handling in place.
				adapter.getFilter().filter(newText);
				return false;
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {

				return false;
			}
		});

		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		searchView.setQueryHint("Busca aqu\u00ed");

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Runs on the UI thread from locationResult: clears the rows, reloads the category from the
	 * database, creates the Handler the countdown uses and rebuilds myData before handing the
	 * coupons to the adapter.
	 */
	private void setData() {
		adapter.setData(null);

		cupones = DatabaseUtils.getInstance().getCouponsCategory(categoria);

		mHandler = new Handler();
		creaMyData(cupones);
		if (cupones != null) {
			adapter.setData(cupones);
			adapter.notifyDataSetChanged();
			// The countdown starts on the first load; a reload keeps it running.
			if (!mCountersActive) {
				stopStart();
			}
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setListShown(true);
				}
			});

		} else {
			setListShown(true);
		}

	}

	/**
	 * Stores the fix, or without one the first city of Constants.CIUDADES_LIST, as float
	 * coordinates, then reloads the list; runOnUiThread puts setData on the UI thread whatever
	 * thread calls gotLocation.
	 */
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

		@Override
		public void gotLocation(Location loc) {
			if (loc != null) {
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = preferences.edit();

				editor.putFloat("latitud", (float) loc.getLatitude());
				editor.putFloat("longitud", (float) loc.getLongitude());

				Log.i("localizando", "latitud " + loc.getLatitude()
						+ ", longitud " + loc.getLongitude());
				// commit writes synchronously, so the rows drawn by setData read the new
				// coordinates.
				editor.commit();

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						setData();

					}
				});

			} else {
				// si no hemos podido geolocalizar, usamos la primera ciudad
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = preferences.edit();

				editor.putFloat("latitud",
						(float) Constants.CIUDADES_LIST[0].getLatitud());
				editor.putFloat("longitud",
						(float) Constants.CIUDADES_LIST[0].getLongitud());

				Log.i("localizando", "latitud "
						+ Constants.CIUDADES_LIST[0].getLatitud()
						+ ", longitud "
						+ Constants.CIUDADES_LIST[0].getLongitud());
				editor.commit();

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						setData();

					}
				});
			}
		}
	};
}
