/*
 * Shows the coupons of one category in a pull-to-refresh list, reading them from DatabaseUtils and
 * letting a CouponsLoader fetch fresh ones, which are stored there and then read back. The order
 * of lifecycle calls matters: onCreate reads category and city from the arguments, onCreateView
 * finds the views and, for category 0 only, starts a banner that pages every five seconds, and
 * onActivityCreated builds the adapter and handler before the first setData. setData keeps coupons
 * and myData index-aligned, one countdown text per coupon, and mRunnable rewrites those texts
 * every second while mCountersActive is true. The action bar search filters rows by title, and a
 * tap on a row's button goes to the host activity through OnIdCuponSelectedListener.
 */
package com.brameria.cusoringo.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brameria.cusoringo.CouponsLoader;
import com.brameria.cusoringo.R;
import com.brameria.cusoringo.model.Coupon;
import com.brameria.cusoringo.utils.DatabaseUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CouponsListFragment extends FixedListFragment implements
		LoaderManager.LoaderCallbacks<List<Coupon>> {
	private CuponesAdapter adapter;
	/**
	 * City passed to every CouponsLoader this fragment creates; set once in onCreate from the
	 * "city" argument.
	 */
	private String ciudad;
	/**
	 * Category shown by this fragment; it also serves as the loader id, picks the header image,
	 * and the values 0 and 7 switch on the banner and the favourites behaviour.
	 */
	int categoria;
	OnCuponSelectedListener mListener;
	OnIdCuponSelectedListener mIdListener;
	/**
	 * Coupons last read from the database; position i here matches position i in myData, which
	 * mRunnable relies on.
	 */
	List<Coupon> coupons;
	/**
	 * Countdown state per coupon, rebuilt by creaMyData each time coupons is replaced.
	 */
	List<MyData> myData;
	PullToRefreshListView mPullRefreshListView;
	/**
	 * While true, mRunnable reposts itself every second; clearing it makes the next run stop
	 * without reposting.
	 */
	private boolean mCountersActive;
	private Handler mHandler;
	Handler bannerHandler;
	Runnable bannerChanger;
	private int bannerInterval = 5000;
	TransitionBanner trans;
	ImageView categoryHeader, bannerHeader;
	RelativeLayout bannerContainer;
	/**
	 * Position of the first row drawn whose start date is still ahead, or -1 until getView finds
	 * one; setData resets it so a new list finds its own.
	 */
	int flagProximos = -1;

	/**
	 * Must be used to create the fragment, since onCreate reads both arguments unconditionally and
	 * would throw on a fragment built without them.
	 */
	public static CouponsListFragment newInstance(int cat, String city) {
		CouponsListFragment f = new CouponsListFragment();
		// Supply category and city as arguments.
		Bundle args = new Bundle();
		args.putInt("categoria", cat);
		args.putString("city", city);
		f.setArguments(args);
		return f;
	}

	@Override
	public Loader<List<Coupon>> onCreateLoader(int categoria, Bundle bundle) {
		// The loader id handed to restartLoader is the category, so the first parameter carries
		// the category into the loader along with the stored city.
		return new CouponsLoader(getActivity().getApplicationContext(),
				categoria, ciudad);
	}

	@Override
	public void onLoadFinished(Loader<List<Coupon>> cuponesLoader,
			List<Coupon> cupones) {
		// A null result leaves the database as it was; setData re-reads the database either way,
		// so the list shows whatever is stored after the load.
		if (cupones != null) {
			DatabaseUtils.getInstance().addCoupons(cupones);
		}
		setData();
		// Ends the pull-to-refresh spinner, whether or not the load brought coupons.
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onLoaderReset(Loader<List<Coupon>> cuponesLoader) {
		adapter.setData(null);
	}

	public void reloadData() {
		// Restarting discards any earlier load for this id and runs onCreateLoader again, whose
		// result arrives in onLoadFinished.
		getLoaderManager().restartLoader(categoria, null, this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement both listener interfaces; if either cast fails the
		// exception is rethrown here, at attach time, instead of at the first tap on a row.
		try {
			mListener = (OnCuponSelectedListener) activity;
			mIdListener = (OnIdCuponSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnCuponSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu would never run and the search box would get no
		// listeners.
		setHasOptionsMenu(true);

		ciudad = getArguments().getString("city");
		categoria = getArguments().getInt("categoria");
		Log.e("cusuringo", " ciudad en couponslistfragment " + ciudad
				+ " categoria " + categoria);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_content, container, false);
		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.pull_refresh_list);
		categoryHeader = (ImageView) v.findViewById(R.id.header);
		bannerHeader = (ImageView) v.findViewById(R.id.headerBanner);
		// The banner view exists in every layout, but only category 0 animates it; the other
		// categories hide it and its container below.
		trans = (TransitionBanner) v.findViewById(R.id.my_image);
		bannerContainer = (RelativeLayout) v.findViewById(R.id.bannerContainer);
		// configuramos imagen de cabecera
		if (categoria == 0) {
			// animamos transicion
			trans.startAnimating();
			trans.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					android.util.Log.i("TRANSITIONVIEW",
							"CLICK EN BANNER "
									+ trans.getCurrentPosition());

				}
			});
			// iniciamos timer de banner
			bannerHandler = new Handler();
			// The runnable reads bannerChanger and bannerHandler through the fragment's fields, so
			// both must be set before it first runs.
			bannerChanger = new Runnable() {
				@Override
				public void run() {
					Log.i("banner", "banner en movimiento");
					trans.changePage(true);
					// Reposting from inside run keeps the banner changing page every bannerInterval
					// milliseconds (5000 by default) until onDestroyView removes it.
					bannerHandler.postDelayed(bannerChanger, bannerInterval);
				}
			};
			// Running it directly changes the page once at once and schedules the next change,
			// instead of waiting a first interval.
			bannerChanger.run();

		} else {
			Log.i("BANNER", "Banner no visisble");
			trans.setVisibility(View.GONE);
			bannerContainer.setVisibility(View.GONE);
			
		}
		// Categories 0 to 4 and 7 have their own header image; any other value falls back to the
		// same image as category 0.
		switch (categoria) {
		case 0:
			Log.e("cusuringo", "listado de seleccion " + categoria);
			categoryHeader
					.setImageResource(R.drawable.cabecera_lista_ofertas_vip);
			bannerHeader.setImageResource(R.drawable.cabecera_lista_ofertas_vip);
			break;
		case 1:
			Log.e("cusuringo", "listado de shopping " + categoria);
			categoryHeader.setImageResource(R.drawable.cabecera_lista_shopping);
			break;
		case 2:
			Log.e("cusuringo", "listado de ocio " + categoria);
			categoryHeader.setImageResource(R.drawable.cabecera_lista_ocio);
			break;
		case 3:
			Log.e("cusuringo", "listado de servicios " + categoria);
			categoryHeader.setImageResource(R.drawable.cabecera_lista_servicios);
			break;
		case 4:
			Log.e("cusuringo", "listado de hoteles " + categoria);
			categoryHeader.setImageResource(R.drawable.cabecera_lista_hoteles);
			break;
		case 7:
			Log.e("cusuringo", "listado de mis cupones " + categoria);
			categoryHeader
					.setImageResource(R.drawable.cabecera_lista_mis_ofertas);
			break;
		default:
			categoryHeader
					.setImageResource(R.drawable.cabecera_lista_ofertas_vip);
			break;
		}
		return v;
	}

	/**
	 * Starting posts mRunnable at once, and it then reposts itself every 1000 ms; stopping only
	 * clears the flag and lets the pending run end the loop. Callers here only call it while the
	 * flag is false, so it always starts.
	 */
	private void stopStart() {
		if (mCountersActive) {
			mCountersActive = false;
		} else {
			mCountersActive = true;
			mHandler.post(mRunnable);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Category 7 re-reads the database on every resume; the other categories do so only when
		// the adapter's full list is empty. This needs the adapter that onActivityCreated builds.
		if (categoria == 7 || adapter.getData().size() == 0) {
			setData();
		}
		// The countdown that onPause stopped starts again.
		if (!mCountersActive) {
			stopStart();
		}
	}

	@Override
	public void onPause() {
		// The countdown stops while the screen is away; onResume starts it again.
		mCountersActive = false;
		// Removing the pending post matters as well as clearing the flag, so that no tick runs
		// while the fragment is paused.
		mHandler.removeCallbacks(mRunnable);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The banner stops changing page with its view; a new view starts its own.
		if (bannerHandler != null) {
			// The handler only exists for category 0, so other categories have nothing to cancel.
			bannerHandler.removeCallbacks(bannerChanger);
		}
		super.onDestroyView();
	}

	/**
	 * The menu must already contain R.id.menu_search, since this method inflates nothing and uses
	 * the found item directly.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Obtenemos el item Busqueda
		MenuItem searchItem = menu.findItem(R.id.menu_search);

		// Obtenemos el view del action([ICONO] [lupa])
		com.actionbarsherlock.widget.SearchView searchView = (com.actionbarsherlock.widget.SearchView) searchItem
				.getActionView();

		// The text field inside the ActionBarSherlock SearchView is reached by its library id so
		// that its colours can be set.
		final AutoCompleteTextView autoCom = (AutoCompleteTextView) searchView
				.findViewById(R.id.abs__search_src_text);
		autoCom.setHintTextColor(Color.WHITE);
		autoCom.setTextColor(Color.WHITE);
		autoCom.setBackgroundColor(getResources().getColor(
				R.color.verdeBuscador));
		

		// The banner is hidden while the search box is open. On closing, an empty filter brings
		// back every row of the adapter's full list, and the banner comes back only for category
		// 0.
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				Log.i("buscando", "ocultando banner");
				bannerContainer.setVisibility(View.GONE);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				Log.i("buscando", "muestro banner");
				adapter.getFilter().filter("");
				if(categoria==0){
					bannerContainer.setVisibility(View.VISIBLE);
				}else{
					bannerContainer.setVisibility(View.GONE);
				}
				return true;
			}
		});

		// Assign the listener to that action item
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				Log.i("buscando", "texto nuevo " + newText);
				// Every keystroke runs a new filter over the full list, so deleting characters
				// widens the result again.
				Filter filtro = adapter.getFilter();
				filtro.filter(newText);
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
		searchView.setQueryHint("Busca aquí");

		super.onCreateOptionsMenu(menu, inflater);

	}

	// guarda, para cada cupon (por posicion), el texto del tiempo restante
	// que muestra la cuenta atras.
	public void creaMyData(List<Coupon> cupones) {
		// Builds one entry per coupon in the same order; an empty list gives an empty myData, and
		// a null list throws.
		myData = new ArrayList<MyData>();
		for (int i = 0; i < cupones.size(); i++) {
			MyData dato = new MyData();
			Coupon coupon = cupones.get(i);
			dato.rellenaTexto(coupon);
			myData.add(dato);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// solo leo los cupones que estan en esta categoria.
		coupons = DatabaseUtils.getInstance().getCouponsCategory(categoria);
		// The handler must exist before setData below, because setData starts the countdown by
		// posting to it.
		mHandler = new Handler();
		creaMyData(coupons);
		adapter = new CuponesAdapter(getActivity(), coupons);
		// Starts with no rows; setData fills the adapter further down in this method.
		adapter.setData(null);

		TextView empty = new TextView(getActivity());
		// El texto que saldra cuando no exista red.
		empty.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		empty.setTextSize(20);
		empty.setVisibility(View.GONE);
		empty.setGravity(Gravity.CENTER);
		if (categoria != 7) {
			empty.setText(getActivity().getString(R.string.network_error));
		} else {
			// este es el texto que sale cuando no hay favoritos.
			empty.setText(getActivity().getString(R.string.no_favorites));
		}

		((ViewGroup) getListView().getParent()).addView(empty);
		// The list shows this text whenever the adapter has no rows, the network message for
		// normal categories or the favourites message for category 7.
		getListView().setEmptyView(empty);

		getListView().setFastScrollEnabled(true);
		// Divisor y mas borrado de divisores.
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		setListAdapter(adapter);
		// Shows the progress indicator until setData marks the list as shown.
		setListShown(false);

		// Reads the category again with 0 as the default, which matches onCreate whenever the
		// argument is present.
		categoria = getArguments().getInt("categoria", 0);
		setData();
		if (categoria == 7) {
			// Category 7 is read only from the database, so pulling to refresh is switched off for
			// it.
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		mPullRefreshListView.onRefreshComplete();
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The label records the time of this pull, for example a short date and
						// time in the device's locale.
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						mPullRefreshListView.setLastUpdatedLabel(label);
						reloadData();
					}
				});

	}

	// el mRunnable se ejecuta cada segundo mientras los contadores esten
	// activos, recalculando los textos y refrescando el adaptador para poder
	// mostrar los valores actualizados.
	private final Runnable mRunnable = new Runnable() {
		// Entries with count -1 have no end date, or one that didn't parse, and are skipped; the
		// others are recomputed from the coupon at the same index. Expired coupons keep a count of
		// 0 or more, so they are recomputed each second too.
		public void run() {
			if (mCountersActive) {
				if (myData != null) {
					for (int i = 0; i < myData.size(); i++) {
						MyData dato = myData.get(i);
						if (dato.getCount() >= 0) {
							dato.rellenaTexto(coupons.get(i));
						}
					}
					// Redrawing the rows makes getView copy the new texts into the visible remain
					// fields.
					adapter.notifyDataSetChanged();
				}
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	private void setData() {
		// Rows are cleared before the read, so a null read leaves the list empty and shows the
		// empty view.
		adapter.setData(null);
		Log.i("categoria", "LEYENDO categoria " + categoria);
		coupons = DatabaseUtils.getInstance().getCouponsCategory(categoria);

		if (coupons != null) {
			flagProximos = -1;
			// myData is rebuilt before the adapter gets the list, because getView looks up each
			// row's entry in myData.
			creaMyData(coupons);

			adapter.setData(coupons);
			adapter.notifyDataSetChanged();
			// The countdown runs once a list is set; a later reload keeps it running.
			if (!mCountersActive) {
				stopStart();
			}
			// The list should now be shown.
			if (isResumed()) {
				// The list fades in only while the fragment is resumed; before that it appears
				// without animation.
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		} else {
			setListShown(true);
		}
	}

	// ============================================== CLASS CUPONESADAPTER
	private class CuponesAdapter extends ArrayAdapter<Coupon> implements
			Filterable {
		/**
		 * Full list the filter searches and the row lookups use; filtering changes only the
		 * adapter's rows, not this list.
		 */
		private List<Coupon> data;
		private List<Coupon> originalData;
		private final LayoutInflater mInflater;

		public CuponesAdapter(Context context, List<Coupon> data) {
			super(context, android.R.layout.simple_list_item_2, data);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
			originalData = data;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * Populate new items in the list.
		 */
		public void setData(List<Coupon> data) {
			// A null list only clears the rows and leaves data pointing at the previous list.
			clear();
			if (data != null) {
				this.data = data;
				for (Coupon cupon : data) {
					add(cupon);
				}
			}
		}

		public List<Coupon> getData() {
			// Returns the full list, not the rows left by a search.
			return data;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// saco el valor real de la pantalla del telefono para poder escalar
			// las imagenes segun la resolucion que sea.
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);

			int anchoTotal = displaymetrics.widthPixels;
			// The image frame is half as tall as the screen is wide, for example 540 px on a
			// screen 1080 px wide.
			int altoFinal = anchoTotal / 2;

			final Coupon coupon = getItem(position);

			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.coupon_list_item, parent,
						false);
			}

			// myData follows the whole list (data), while a search leaves only its matches in the
			// adapter, so the row's entry is taken by the coupon's place in data.
			MyData dato = myData.get(data.indexOf(coupon));

			// hago que la imagen sea la mitad de la pantalla.
			FrameLayout frameContainer = (FrameLayout) view
					.findViewById(R.id.frameContainer);
			// saco el tamaño del contenedor de la foto.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameContainer
					.getLayoutParams();
			// cambio el alto a la mitad del ancho de la pantalla.
			params.height = altoFinal;
			TextView separator = (TextView) view.findViewById(R.id.separator);
			TextView titulo = (TextView) view.findViewById(R.id.titulo);
			TextView description = (TextView) view
					.findViewById(R.id.description);
			final ImageView image = (ImageView) view.findViewById(R.id.image);
			final ProgressBar progressBar = (ProgressBar) view
					.findViewById(R.id.progress_bar);
			ImageButton item = (ImageButton) view.findViewById(R.id.item);
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.contenedorPadre);
			// DISCOUNT
			final TextView discount = (TextView) view
					.findViewById(R.id.discount);
			// RELOJ
			ImageView clock = (ImageView) view.findViewById(R.id.clock);
			// REMAIN
			TextView remain = (TextView) view.findViewById(R.id.remain);
			// The tag holds the shop name that the row also shows as its title.
			remain.setTag(coupon.getNombreComercio());

			// The image stays hidden until it has been downloaded.
			image.setVisibility(View.INVISIBLE);
			// Set discount and text in layout.
			discount.setText(coupon.getDescuento());
			titulo.setText(coupon.getNombreComercio());

			boolean mostrarCuenta = true;

			description.setText(coupon.getDescripcion());

			// Get singleton instance
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Images are cached in memory and on disc and down-sampled by powers of two as they
			// load.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory().cacheOnDisc()
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
			// Asks for a 480 by 240 thumbnail, the same 2:1 shape that the frame gets above.
			String urlImagen = "http://media.example/dt/php/thumb/thumb.php?src=http://media.example/dt/img/empresas/"
					+ coupon.getFoto() + "&h=240&w=480&zc=1&q=60";
			imageLoader.displayImage(urlImagen, image, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// Only a load that completes shows the image and hides the spinner; a
							// failed load leaves the spinner showing.
							image.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
						}
					});

			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					mIdListener
							.onIdCuponSelected(coupon.getIdCupon(), categoria, coupon);
				}
			});

			// A start date that doesn't parse leaves this false and never sets flagProximos from
			// this row.
			boolean isActive = false;

			// el primer cupon que todavia no ha empezado marca el inicio de
			// los proximos cupones.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			Date fechaInicio = null;
			try {
				fechaInicio = sdf.parse(coupon.getFechaInicio());
				isActive = fechaInicio.getTime() <= System.currentTimeMillis();
				// For example, with start dates of yesterday, yesterday and next week, rows 0 and
				// 1 are active and row 2 becomes flagProximos, so its separator shows the
				// next_coupons text. The flag goes to the first such row getView draws, and it
				// stays until setData resets it.
				if (!isActive && flagProximos == -1) {
					flagProximos = position;
				}
			} catch (ParseException e) {

				e.printStackTrace();
			}

			if (position == flagProximos && !isActive) {
				separator.setVisibility(View.VISIBLE);
				separator
						.setText(getActivity().getString(R.string.next_coupons));
			} else {
				separator.setVisibility(View.GONE);
			}

			// comprobación de si mostramos o no la cuenta atrás: sin texto
			// (cupon sin fecha de fin) no se muestra.
			if (dato.getText() == "") {
				mostrarCuenta = false;
			}

			if (!mostrarCuenta) {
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
			// Each call builds a new Filter; filtering runs away from the UI thread and
			// publishResults swaps the rows on the UI thread.
			Filter filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults result = new FilterResults();
					List<Coupon> tempList = new ArrayList<Coupon>();
					if (data == null) {
						return result;
					}
					// An empty query returns the whole of data, which is how closing the search
					// restores every row.
					if (constraint.equals("")) {
						Log.i("buscando", "Buscando nada, mostrando datos originales");
						result.values = data;
						result.count = data.size();

					} else {
						Log.i("buscando", "Busqueda Por texto " + constraint);
						String busqueda = constraint.toString().toLowerCase();
						int length = data.size();
						int i = 0;
						while (i < length) {
							Coupon item = data.get(i);
							// Matching is case-insensitive on getTitulo, not on the shop name that
							// the row shows as its title; "pizza" matches a title of "Menú Pizza".
							if (item.getTitulo().toLowerCase().contains(busqueda)) {
								tempList.add(item);
							}
							i++;
						}
						result.values = tempList;
						result.count = tempList.size();
					}
					return result;
				}

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					List<Coupon> datos = (ArrayList<Coupon>) results.values;

					clear();
					addAll(datos);
					notifyDataSetChanged();
				}
			};
			return filter;
		}
	}

	/**
	 * count is the milliseconds left at the last computation, or -1 when the coupon shows no
	 * countdown.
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
			if (count > 0) {
				count--;
			}
		}

		/**
		 * Parses the end date as yyyy-MM-dd HH:mm:ss and formats what remains. For example,
		 * 90,061,000 ms left gives 1 day, 1 hour, 1 minute and 1 second, shown as "1 día, 1:1:01";
		 * only the seconds get a leading zero. A past end date shows "¡Terminado!" and leaves
		 * count unchanged.
		 */
		public void rellenaTexto(Coupon coupon) {
			// formateo de la fecha.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String texto = coupon.getFechaFin();
			if (texto == null) {
				// A count of -1 makes mRunnable skip this entry, and the empty text hides the
				// clock in getView.
				this.setCount(-1);
				this.setText("");
			} else {
				Date fechaFin = null;
				try {
					fechaFin = formatter.parse(texto);
				} catch (ParseException e) {
					e.printStackTrace();
					// An end date that doesn't parse shows no countdown, as one without an end date.
					this.setCount(-1);
					this.setText("");
					return;
				}
				long diff = fechaFin.getTime() - System.currentTimeMillis();
				String tiempoFinal;
				// si el tiempo ya ha pasado se indica que ha terminado.
				if (diff < 0) {
					tiempoFinal = "¡Terminado!";
				} else {
					this.setCount(diff);
					int seconds = (int) (diff / 1000) % 60;
					int minutes = (int) ((diff / (1000 * 60)) % 60);
					int hours = (int) ((diff / (1000 * 60 * 60)) % 24);
					// Days are not wrapped, so any time left of 24 hours or more shows a day part
					// in front of the hours.
					int days = (int) ((diff / (1000 * 60 * 60 * 24)));
					if (days >= 1) {
						String diasTextos = " días";
						if (days == 1) {
							diasTextos = " día";
						}
						if (seconds < 10) {
							tiempoFinal = days + diasTextos + ", " + hours + ":"
									+ minutes + ":0" + seconds;
						} else {
							tiempoFinal = days + diasTextos + ", " + hours + ":"
									+ minutes + ":" + seconds;
						}
					} else {
						if (seconds < 10) {
							tiempoFinal = hours + ":" + minutes + ":0" + seconds;
						} else {
							tiempoFinal = hours + ":" + minutes + ":" + seconds;
						}
					}
				}
				this.setText(tiempoFinal);
			}
		}
	}

	/**
	 * Counts down toward a given time and writes what remains to one TextView on each tick, in the
	 * same days, hours, minutes and seconds form as MyData.
	 */
	public class ContadorCustom extends CountDownTimer {
		private TextView tv;
		private int position;

		public ContadorCustom(long millisInFuture, long countDownInterval,
				TextView textView, int _position) {
			super(millisInFuture, countDownInterval);
			tv = textView;
			position = _position;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Only the seconds get a leading zero, so 3,723,000 ms shows as "1:2:03".
			int seconds = (int) (millisUntilFinished / 1000) % 60;
			int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
			int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
			int days = (int) ((millisUntilFinished / (1000 * 60 * 60 * 24)));
			if (days >= 1) {
				String diasTextos = " días";
				if (days == 1) {
					diasTextos = " dia";
				}
				if (seconds < 10) {
					tv.setText(days + diasTextos + ", " + hours + ":" + minutes
							+ ":0" + seconds);
				} else {
					tv.setText(days + diasTextos + ", " + hours + ":" + minutes
							+ ":" + seconds);
				}
			} else {
				if (seconds < 10) {
					tv.setText(hours + ":" + minutes + ":0" + seconds);
				} else {
					tv.setText(hours + ":" + minutes + ":" + seconds);
				}
			}

		}

		@Override
		public void onFinish() {
			tv.setText("Terminado!");
		}
	}

	/**
	 * The host activity must implement this, since onAttach casts it to this type.
	 */
	public interface OnCuponSelectedListener {
		public void onCuponSelected(int position, int categoria);
	}

	/**
	 * Receives the coupon behind a tapped row button, with its id and the fragment's category.
	 */
	public interface OnIdCuponSelectedListener {
		/** Called by CouponsListFragment when a list item is clicked */
		public void onIdCuponSelected(int idCupon, int categoria, Coupon coupon);
	}

}
