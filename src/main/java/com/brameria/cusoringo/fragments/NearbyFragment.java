/*
 * Lists the coupons of one category from the local database, each row showing its distance from
 * the user's last stored position and a live countdown to the coupon's end date. Location fixes
 * arrive through MiPosicion's positionCallback or direct getLocation calls and go through
 * actualizaCupones. That method accepts only the first fix after ultimaPosicion is cleared, stores
 * its latitude and longitude in the default shared preferences, and reloads the adapter through
 * setData. Rows read those stored coordinates back when drawn. The search view filters rows by
 * title, and tapping a row's button reports the coupon to the host activity. When the network
 * location provider is off, a panel linking to the location settings replaces the progress view.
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
import android.os.CountDownTimer;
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
import com.brameria.cusoringo.utils.DatabaseUtils;
import com.brameria.cusoringo.utils.MiPosicion;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * localizador exists only between its creation (onResume, onActivityResult or onActivityCreated)
 * and the next onPause or onStop. ultimaPosicion acts as a one-shot gate on loading, and timers
 * ties each row's remaining-time view to its running countdown.
 */
public class NearbyFragment extends FixedListFragment implements MiPosicion.CustomCallback {
    public static final String TAG = "nearby";
    /**
     * Position accepted by the last load. While it is non-null, actualizaCupones ignores new
     * fixes, so each refresh path sets it to null before asking for a location.
     */
    Location ultimaPosicion;
    PullToRefreshListView mPullRefreshListView;
    LinearLayout noGPSLayout;
    /**
     * Category passed to the database query and to the selection callback. onActivityCreated
     * assigns 5 after building the adapter, and setData reads it on every reload.
     */
    int categoria;
    MyLocation myLocation;
    private CuponesAdapter adapter;
    OnCuponSelectedListener mListener;
    /**
     * Source of location fixes; it reports back through positionCallback. It is disconnected and
     * nulled on pause and stop so that later code knows to create a new one.
     */
    MiPosicion localizador;
    /** The running countdown of each row's remaining-time view. */
    private final Map<View, CountDownTimer> timers = new HashMap<View, CountDownTimer>();
    /**
     * Callback de MyLocation. En esta libreria, se accede al GPS y recupera la
     * posicion. Despues retorna el resultado a este metodo
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
        // Stores the fix as floats under latitud and longitud, the keys the rows read for
        // distances, then reloads the list. Unlike actualizaCupones, it checks neither
        // ultimaPosicion nor visibility.
        @Override
        public void gotLocation(Location location) {
            // Actualiza la posicion con el nuevo dato
            if (location != null) {
                Context context = getActivity();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putFloat("latitud", (float) location.getLatitude());
                editor.putFloat("longitud", (float) location.getLongitude());
                Log.i("localizando", "latitud " + location.getLatitude() + ", longitud " + location.getLongitude());
                // commit writes synchronously, so rows drawn by the following setData already see
                // the new coordinates.
                editor.commit();
                setData();
            }
        }
    };

    /**
     * Puts a categoria argument of 5 in the bundle; onActivityCreated also assigns 5 to the field
     * directly.
     */
    public static NearbyFragment newInstance() {
        NearbyFragment fragment = new NearbyFragment();
        Bundle args = new Bundle();
        args.putInt("categoria", 5); // Hardcoded
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Constructor de vacío obligatorio
     */
    public NearbyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and the search view is never wired.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_content_nearby, container, false);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);

        noGPSLayout = (LinearLayout) view.findViewById(R.id.settingsContainer);
        Button openGPSSettings = (Button) view.findViewById(R.id.open_settings);

        openGPSSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 0 is the one onActivityResult checks when the settings screen
                // returns.
                startActivityForResult(callGPSSettingIntent, 0);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; on return from the settings screen the network provider is
        // queried directly.
        if (requestCode == 0) {
            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                mProgressContainer.setVisibility(View.VISIBLE);
                noGPSLayout.setVisibility(View.GONE);
                // Clearing the gate lets the next fix through even if a list was already loaded.
                ultimaPosicion = null;
                // Se llama antes de onResume, el localizador puede no existir aun
                if (localizador == null) {
                    localizador = new MiPosicion(getActivity(), this);
                }
                // If getLocation yields null, actualizaCupones only ends any refresh, and the load
                // waits for positionCallback.
                actualizaCupones(localizador.getLocation());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts from the database list and is emptied right away, so rows appear only
        // once a position has been stored and setData runs.
        this.adapter = new CuponesAdapter(getActivity(), DatabaseUtils.getInstance().getCouponsCategory(categoria));
        adapter.setData(null);

        // Estado vacio
        TextView emptyView = new TextView(getActivity());
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        emptyView.setTextSize(20);
        emptyView.setVisibility(View.GONE);
        emptyView.setGravity(Gravity.CENTER);
        // Rows carry their own spacing, so list dividers are removed.
        getListView().setFastScrollEnabled(true);
        getListView().setDivider(null);
        getListView().setDividerHeight(0);

        // Asigna el adaptador al listview
        setListAdapter(adapter);
        // Shows the progress view until setData reveals the list.
        setListShown(false);

        this.categoria = 5;
        ((Invitame) getActivity().getApplication()).setCategoria(categoria);

        // Si el GPS no está conectado, muestra el aviso para conectarlo
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only NETWORK_PROVIDER is checked here and in the other location paths, not the GPS
        // provider.
        if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mProgressContainer.setVisibility(View.GONE);
            noGPSLayout.setVisibility(View.VISIBLE);
        } else {
            localizador = new MiPosicion(getActivity(), this);
            actualizaCupones(localizador.getLocation());
        }

        // Limpia cualquier resto del pull to refresh
        mPullRefreshListView.onRefreshComplete();
        // With the mode DISABLED the pull gesture does not start a refresh, so the listener below
        // fires only if the mode is changed.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Abbreviated date and time of the refresh, shown as the list's last-updated
                // label.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                mPullRefreshListView.setLastUpdatedLabel(label);

                // Si el GPS no está conectado, muestra el aviso para conectarlo
                LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    mProgressContainer.setVisibility(View.GONE);
                    noGPSLayout.setVisibility(View.VISIBLE);
                } else {
                    Log.i("POSICION", "PullToRefresh");
                    ultimaPosicion = null;
                    // ultimaPosicion was cleared just above so that this fix passes the gate in
                    // actualizaCupones.
                    actualizaCupones(localizador.getLocation());
                }
            }
        });
    }

    @Override
    public void onStop() {
        // onPause and onStop both release the locator. The null check makes the second call a
        // no-op, and nulling tells onResume to build a new one.
        if (localizador != null) {
            localizador.desconectar();
            localizador = null;
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        if (localizador != null) {
            localizador.desconectar();
            localizador = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (localizador == null) {
            // Recreated before super.onResume so that fixes can arrive again after a pause.
            localizador = new MiPosicion(getSherlockActivity(), this);
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The rows' countdowns end with the list.
        for (CountDownTimer timer : timers.values()) {
            timer.cancel();
        }
        timers.clear();
        super.onDestroyView();
    }

    /**
     * Crea el menú de opciones
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This method inflates nothing; it expects the menu to already hold near_search with a
        // SearchView action view.
        MenuItem miSearch = menu.findItem(R.id.near_search);
        SearchView searchView = (SearchView) miSearch.getActionView();
        // The ActionBarSherlock text field inside the SearchView, restyled with white text on the
        // search green.
        AutoCompleteTextView searchText = (AutoCompleteTextView) searchView.findViewById(R.id.abs__search_src_text);
        searchText.setHintTextColor(Color.WHITE);
        searchText.setTextColor(Color.WHITE);
        searchText.setBackgroundColor(getResources().getColor(R.color.verdeBuscador));
        miSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                Log.i("buscando", "ocultando banner");
                // if you return false, it will prevent the action view from expanding
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                Log.i("buscando", "muestro banner");
                // Filtering with an empty query restores the full data when the search closes.
                NearbyFragment.this.adapter.getFilter().filter("");

                // if you return false, it will prevent the action view from collapsing
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to default handling; filtering already happens on
                // every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.i("buscando", "texto nuevo " + newText);
                Filter filter = NearbyFragment.this.adapter.getFilter();
                // Filter runs performFiltering off the UI thread and then publishResults on it, so
                // the list updates asynchronously.
                filter.filter(newText);
                return false;
            }
        });
        // Evento que controla cuando se oculta el buscador
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the SearchView clear and close itself normally.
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

    /**
     * Reloads the category from the database. It clears the rows first; if the query returns null,
     * it shows the now-empty list. Either way it ends any pull-to-refresh indicator.
     */
    private void setData() {
        adapter.setData(null);
        List<Coupon> cupones = DatabaseUtils.getInstance().getCouponsCategory(categoria);
        if (cupones != null) {
            adapter.setData(cupones);
            adapter.notifyDataSetChanged();
            // The list appears with an animation only when the fragment is resumed; during startup
            // it appears without one.
            if (this.isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
        } else {
            setListShown(true);
        }
        Log.i("POSICION", "antes onRefresh "+this.mPullRefreshListView.isRefreshing());
        this.mPullRefreshListView.onRefreshComplete();
        Log.i("POSICION", " final de setData "+this.mPullRefreshListView.isRefreshing());
    }

    @Override
    public void positionCallback(Location loc) {
        actualizaCupones(loc);
    }

    private void actualizaCupones(Location loc) {
        // A fix loads only if it is non-null, the fragment is visible and no position has been
        // accepted since the last reset. For example, a second fix after a load goes to the else
        // branch and only ends any refresh.
        if (loc != null && isVisible() && this.ultimaPosicion == null) {
            this.ultimaPosicion = loc;
            // Uses the same keys as gotLocation, so getView measures distances from this fix.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity().getBaseContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat("latitud", (float) loc.getLatitude());
            editor.putFloat("longitud", (float) loc.getLongitude());
            Log.i("POSICION", "Actualiza cupones");
            editor.commit();
            setData();
        } else {
            this.mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnCuponSelectedListener. The failed cast is
            // rethrown with a message naming the activity.
            mListener = (OnCuponSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCuponSelectedListener");
        }
    }

    /**
     * Adaptador que se encarga de mostrar los datos
     */
    private class CuponesAdapter extends ArrayAdapter<Coupon> implements Filterable {

        /**
         * Full list that the filter searches. The rows on screen are ArrayAdapter's own items,
         * which the filter replaces.
         */
        private List<Coupon> data;
        private final LayoutInflater mInflater;

        public CuponesAdapter(Context context, List<Coupon> cupones) {
            super(context, android.R.layout.simple_list_item_2, cupones);
            this.data = cupones;
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are not selectable as list items; selection goes through each row's item button
            // instead.
            return false;
        }

        /**
         * A null list only clears the displayed rows and keeps the previous data for filtering.
         * Otherwise each coupon is added one by one.
         */
        public void setData(List<Coupon> cupons) {
            this.clear();
            if (cupons != null) {
                // Actualiza el dataset local
                this.data = cupons;
                for (Coupon cupon : cupons) {
                    this.add(cupon);
                }
            }
        }

        public List<Coupon> getData() {
            return this.data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // La altura del contenedor es la mitad del ancho de pantalla
            DisplayMetrics displaymetrics = new DisplayMetrics();
            // Row height is half the screen width. For example, 1080 px wide gives 540 px, the
            // same 2:1 shape as the 480x240 thumbnail requested below.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int anchoTotal = displaymetrics.widthPixels;
            int altoFinal = anchoTotal / 2;

            // Reutiliza la vista si es posible
            View v;
            if (convertView == null) {
                v = mInflater.inflate(R.layout.coupon_list_item, parent, false);
            } else {
                v = convertView;
            }

            final Coupon cupon = getItem(position);

            FrameLayout frameContainer = (FrameLayout) v.findViewById(R.id.frameContainer);
            LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) frameContainer.getLayoutParams();
            // Mutates the existing layout params in place, so the height applies at the row's next
            // layout.
            params.height = altoFinal;
            TextView separator = (TextView) v.findViewById(R.id.separator);
            TextView titulo = (TextView) v.findViewById(R.id.titulo);
            TextView description = (TextView) v.findViewById(R.id.description);
            final ImageView image = (ImageView) v.findViewById(R.id.image);
            final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            TextView distance = (TextView) v.findViewById(R.id.distance);
            ImageButton item = (ImageButton) v.findViewById(R.id.item);
            TextView discount = (TextView) v.findViewById(R.id.discount);
            final TextView remain = (TextView) v.findViewById(R.id.remain);
            ImageView clock = (ImageView) v.findViewById(R.id.clock);

            distance.setVisibility(View.VISIBLE);
            // The image stays hidden, with the progress bar showing, until the loader reports a
            // completed load.
            image.setVisibility(View.INVISIBLE);
            discount.setText(cupon.getDescuento());
            titulo.setText(cupon.getNombreComercio());
            description.setText(cupon.getDescripcion());

            // Cargando la distancia a la que esta el cupon respecto a la actual
            // Calculando la distancia con la posicion del usuario
            float dist[] = new float[1];
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Before any position is stored, both default to 0, and the distance is measured from
            // latitude 0, longitude 0.
            float latitud = preferences.getFloat("latitud", 0);
            float longitud = preferences.getFloat("longitud", 0);

            // distanceBetween writes the distance in meters into dist[0].
            Location.distanceBetween(latitud, longitud, cupon.getLatitud(), cupon.getLongitud(), dist);

            double distRedondeada = Utils.round(dist[0], 2, BigDecimal.ROUND_HALF_UP);

            // A distance of 1000 m or more is shown in km. If Utils.round rounds to two decimals
            // half up, 1234.567 m shows as 1.23 km and 850.126 m as 850.13 m.
            if (distRedondeada >= 1000) {
                distance.setText("estás a " + Utils.round((dist[0] / 1000.0), 2, BigDecimal.ROUND_HALF_UP) + " km");
            } else {
                distance.setText("estás a " + distRedondeada + " m");
            }

            ImageLoader imageLoader = ImageLoader.getInstance();
            // Images are cached in memory and on disk and are downsampled by powers of two to fit
            // the view.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

            // The coupon's foto name goes into the thumbnail request, which asks for 480x240 at
            // quality 60.
            String urlImagen = "http://media.example/dt/php/thumb/thumb.php?src=http://media.example/dt/img/empresas/"
                    + cupon.getFoto() + "&h=240&w=480&zc=1&q=60";

            imageLoader.displayImage(urlImagen, image, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    image.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // categoria is read when the button is tapped, not when the row was built.
                    mListener.onCuponSelected(cupon.getIdCupon(), categoria);
                }
            });
            separator.setVisibility(View.GONE);
            // A recycled row's countdown belongs to its previous coupon: it stops here.
            CountDownTimer anterior = timers.remove(remain);
            if (anterior != null) {
                anterior.cancel();
            }
            // A coupon with no end date shows no clock and no countdown. Otherwise fechaFin is read
            // as "yyyy-MM-dd HH:mm:ss".
            if (cupon.getFechaFin() == null) {
                clock.setVisibility(View.GONE);
                remain.setVisibility(View.GONE);
            } else {
                clock.setVisibility(View.VISIBLE);
                remain.setVisibility(View.VISIBLE);

                // Parsed with the device's default locale and time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date fechaFin = null;
                String finishTime = cupon.getFechaFin();
                try {
                    fechaFin = formatter.parse(finishTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // An end date that doesn't parse shows no countdown.
                    clock.setVisibility(View.GONE);
                    remain.setVisibility(View.GONE);
                    // This row keeps no timer, because any previous one was removed and cancelled
                    // above.
                    return v;
                }

                assert fechaFin != null;
                // An end date in the past gives a negative value; CountDownTimer then finishes at
                // once and shows the finished text.
                long tiempoRestante = fechaFin.getTime() - System.currentTimeMillis();

                // Ticks once per second, rewriting the remaining time on each tick.
                CountDownTimer countDownTimer = new CountDownTimer(tiempoRestante, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Only seconds are zero-padded. For example, 90061000 ms gives 1 day, 1
                        // hour, 1 minute and 1 second, shown as "1 día, 1:1:01".
                        int seconds = (int) (millisUntilFinished / 1000) % 60;
                        int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                        int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
                        int days = (int) ((millisUntilFinished / (1000 * 60 * 60 * 24)));

                        if (days >= 1) {
                            String nombreDia = " días";
                            if (days == 1) {
                                nombreDia = " día";
                            }

                            if (seconds < 10) {
                                remain.setText(days + nombreDia + ", " + hours + ":" + minutes + ":0" + seconds);
                            } else {
                                remain.setText(days + nombreDia + ", " + hours + ":" + minutes + ":" + seconds);
                            }
                        } else {
                            if (seconds < 10) {
                                remain.setText(hours + ":" + minutes + ":0" + seconds);
                            } else {
                                remain.setText(hours + ":" + minutes + ":" + seconds);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Shown once the countdown reaches zero, and also for end dates already
                        // past.
                        remain.setText("¡Terminado!");
                    }
                };

                // Every row, new or recycled, counts down for its own coupon.
                timers.put(remain, countDownTimer);
                // Starting the timer after storing it lets the next getView for this view find and
                // cancel it.
                countDownTimer.start();
            }
            return v;
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on each call, so each query change in the search view gets its
            // own instance.
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence s) {
                    FilterResults filterResults = new FilterResults();
                    ArrayList<Coupon> tempList = new ArrayList<Coupon>();

                    // With no data, the results stay empty: values null and count 0.
                    if (data != null) {
                        if (s.equals("")) {
                            Log.i("buscando", "Buscando nada, mostrando datos originales");
                            filterResults.values = data;
                            filterResults.count = data.size();
                        } else {
                            Log.i("buscando", "Busqueda Por texto " + s);
                            int originalLength = data.size();
                            Coupon cupon;
                            for (int i = 0; i < originalLength; i++) {
                                cupon = data.get(i);

                                // Case-insensitive substring match on getTitulo, while the row's
                                // title view shows getNombreComercio. For example, "Piz" matches
                                // "pizza familiar".
                                String titulo = cupon.getTitulo().toLowerCase();

                                if (titulo.contains(s.toString().toLowerCase())) {
                                    tempList.add(cupon);
                                }

                            }
                            filterResults.values = tempList;
                            filterResults.count = tempList.size();
                        }
                    }
                    return filterResults;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence s, FilterResults results) {
                    // Replaces the displayed rows with the filter's result; data itself is left
                    // untouched for later queries.
                    List<Coupon> datos = (ArrayList<Coupon>) results.values;

                    CuponesAdapter.this.clear();
                    CuponesAdapter.this.addAll(datos);
                    CuponesAdapter.this.notifyDataSetChanged();
                }
            };
        }
    }

    /**
     * This interface must be implemented by activities that contain this fragment to allow an interaction in this fragment to be communicated to the activity and potentially other fragments contained in that activity.
     */
    public interface OnCuponSelectedListener {
        /**
         * Receives the tapped coupon's id and the fragment's current category.
         */
        void onCuponSelected(int idCupon, int idCategoria);
    }
}
