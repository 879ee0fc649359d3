/*
 * Exercises the per-category coupon lists that MainActivity hosts on its action-bar tabs, using
 * Madrid's coupons from the stub server. The tests cover the order of each list, search filtering,
 * pull-to-refresh, the favourites tab, row thumbnails and the per-row countdown. Each test starts
 * a fresh MainActivity with the welcome already marked as shown, so no dialog gets in the way.
 * tab() switches tabs and idles the looper so that the new fragment is in place. refreshes()
 * measures the countdown by counting adapter change notifications while it advances the main
 * looper's virtual clock.
 */
package com.brameria.cusoringo.fragments;

import static com.brameria.cusoringo.SplashScreenTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.brameria.cusoringo.DetailsActivity;
import com.brameria.cusoringo.MainActivity;
import com.brameria.cusoringo.R;
import com.brameria.cusoringo.model.Coupon;
import com.brameria.cusoringo.utils.DatabaseUtils;
import com.brameria.cusoringo.utils.DatabaseUtilsTest;
import com.brameria.cusoringo.utils.Utils;
import com.parse.ParseTestReset;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The category lists as MainActivity shows them, on Madrid's coupons from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CouponsListFragmentTest {
	private DatabaseUtils db;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	public void madrid() {
		db = DatabaseUtils.getInstance();
		db.addCoupons(Utils.getCoupons(RuntimeEnvironment.getApplication(), "Madrid"));
		// Marking the welcome as shown keeps its dialog from opening over the lists.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("welcomeScreenShown", true).commit();
		// Tabs 0 to 4 are the category lists and tab 5 is the favourites list, as the tests below
		// use them.
		controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("cityID", 0)).setup();
		activity = controller.get();
	}

	@After
	public void reset() {
		ParseTestReset.reset();
	}

	private CouponsListFragment tab(int index) {
		ActionBar bar = activity.getSupportActionBar();
		bar.selectTab(bar.getTabAt(index));
		// Selecting a tab replaces the fragment through a transaction, and that transaction runs
		// only when the looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		return (CouponsListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** The ids in the list within [desde, hasta]. */
	private static List<Integer> ids(ListAdapter adapter, int desde, int hasta) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++) {
			int id = ((Coupon) adapter.getItem(i)).getIdCupon();
			// Keeps list order and drops ids outside the range. For example, with ids 1 to 6 and
			// 300 listed, ids(adapter, 1, 6) leaves 300 out.
			if (id >= desde && id <= hasta) {
				ids.add(id);
			}
		}
		return ids;
	}

	/** A finger drags down the view from y[0] through each y, and lifts. */
	private static void drag(View v, float... y) {
		long t = SystemClock.uptimeMillis();
		// The down, move and up events share one downTime t and are spaced 10 ms apart at a fixed
		// x of 100, so they form one vertical drag. For example, drag(v, 50, 80, 100, 1500) pulls
		// down 1450 px in total.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y[0], 0));
		for (int i = 1; i < y.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, y[i], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y[y.length - 1], 0));
	}

	@Test
	public void eachCategoryListFillsWithStartedCouponsFirst() {
		// Madrid: 1 and 5 shopping, 2 ocio, 3 servicios (not yet started), 4 and 6 hoteles
		String[] esperados = { "[1, 2, 4, 5, 6, 3]", "[1, 5]", "[2]", "[3]", "[4, 6]" };
		for (int i = 0; i < esperados.length; i++) {
			assertEquals(esperados[i], ids(tab(i).getListAdapter(), 1, 6).toString());
		}
		CouponsListFragment todos = tab(0);
		// Position 5 holds coupon 3, the first coupon not yet started, so its row carries the
		// next_coupons separator.
		View row = todos.getListAdapter().getView(5, null, todos.getListView());
		assertEquals("Peluqueria Prado", ((TextView) row.findViewById(R.id.titulo)).getText().toString());
		assertEquals(activity.getString(R.string.next_coupons),
				((TextView) row.findViewById(R.id.separator)).getText().toString());
	}

	@Test
	public void searchFiltersByTitleAndRowsKeepTheirCountdown() throws Exception {
		final CouponsListFragment f = tab(0);
		((Filterable) f.getListAdapter()).getFilter().filter("LIBROS");
		// Filtering runs on a background thread, so the count is polled instead of read straight
		// away.
		await(() -> f.getListAdapter().getCount() == 1);
		assertEquals("Libros de bolsillo", ((Coupon) f.getListAdapter().getItem(0)).getTitulo());
		// its own end, 10 days away, and not that of the whole list's first row (20 days)
		View row = f.getListAdapter().getView(0, null, f.getListView());
		// Ten days, less the time already elapsed, show as 9 whole days, hence the check on the
		// prefix only.
		assertTrue(((TextView) row.findViewById(R.id.remain)).getText().toString().startsWith("9 días"));
	}

	@Test
	public void pullToRefreshReloadsFromTheServer() throws Exception {
		// A local coupon 3 titled viejo is stored first, so a changed title proves the list was
		// reloaded from the server.
		db.addCoupons(Arrays.asList(DatabaseUtilsTest.cupon(3, 3, -1, "viejo")));
		final CouponsListFragment f = tab(3);
		assertEquals("viejo", ((Coupon) f.getListAdapter().getItem(0)).getTitulo());
		// The last move drags far enough to trigger a refresh, which the await below then waits
		// for.
		drag(f.mPullRefreshListView, 50, 80, 100, 1500);
		await(() -> ((Coupon) f.getListAdapter().getItem(0)).getTitulo().equals("Corte y peinado"));
		// and its countdown goes on
		assertTrue(refreshes(f.getListAdapter(), 3) >= 2);
	}

	@Test
	public void myCouponsShowTheEmptyMessageThenAFavouriteSavedBeforeARestart() {
		ListView lista = tab(5).getListView();
		// With nothing saved as a favourite, the list's empty view is visible and shows the
		// no_favorites text.
		assertEquals(View.VISIBLE, lista.getEmptyView().getVisibility());
		assertEquals(activity.getString(R.string.no_favorites), ((TextView) lista.getEmptyView()).getText().toString());

		Robolectric.buildActivity(DetailsActivity.class, new Intent(activity, DetailsActivity.class)
				.putExtra("coupon", db.getCoupon(2))).setup().get().findViewById(R.id.save).performClick();
		// Re-initialising reloads the database, so the favourite saved through the details screen
		// is read back as it would be after a restart.
		DatabaseUtils.init(RuntimeEnvironment.getApplication()); // as Invitame.onCreate at the next start
		CouponsListFragment f = tab(5);
		assertEquals("[2]", ids(f.getListAdapter(), 0, 999).toString());
	}

	@Test
	public void aRowShowsItsThumbnailFromTheMediaHost() throws Exception {
		CouponsListFragment f = tab(0);
		final View row = f.getListAdapter().getView(0, null, f.getListView());
		final ImageView image = (ImageView) row.findViewById(R.id.image);
		// The image becomes visible only once the thumbnail has loaded, and by then the progress
		// bar has been hidden.
		await(() -> image.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row.findViewById(R.id.progress_bar).getVisibility());
		assertTrue(image.getDrawable().getIntrinsicWidth() > 0);
	}

	/** How often the list is refreshed in the given seconds. */
	private static int refreshes(ListAdapter adapter, int seconds) {
		// The one-element array lets the anonymous observer update a count that the method then
		// returns.
		final int[] veces = { 0 };
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				veces[0]++;
			}
		};
		adapter.registerDataSetObserver(observer);
		// idleFor advances Robolectric's virtual clock and runs each delayed task that falls due.
		// The tests expect about one change per second, for example at least 5 in 6 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		adapter.unregisterDataSetObserver(observer);
		return veces[0];
	}

	@Test
	public void theCountdownTicksAfterAReloadStopsWhileAwayAndTheBannerEndsWithItsView() {
		// trans is the banner of tab 0's fragment. It is kept so the test can check that the
		// banner stops advancing once tab 5 has replaced that fragment.
		TransitionBanner banner = tab(0).trans;
		// "Mis cupones" loads its list again on resume
		CouponsListFragment f = tab(5);
		int pagina = banner.getCurrentPosition();
		assertTrue(refreshes(f.getListAdapter(), 6) >= 5);
		// The same page after six seconds shows the banner stopped when its view went away.
		assertEquals(pagina, banner.getCurrentPosition());
		controller.pause();
		// Nothing ticks while the activity is paused, and ticking starts again after resume.
		assertEquals(0, refreshes(f.getListAdapter(), 3));
		controller.resume();
		assertTrue(refreshes(f.getListAdapter(), 3) >= 2);
	}

	@Test
	public void anEndDateOfAnotherFormatShowsNoCountdown() throws Exception {
		// fechaFin has no time part, unlike fechaInicio, so no countdown can be worked out and the
		// remain view stays hidden.
		db.addCoupons(Arrays.asList(new Coupon(new JSONObject().put("idCupon", 300).put("idCategoria", 3)
				.put("titulo", "raro").put("nombreComercio", "c").put("descripcion", "d").put("descuento", "10%")
				.put("foto", "f.png").put("latitud", 0).put("longitud", 0)
				.put("fechaInicio", "2020-01-01 00:00:00").put("fechaFin", "2030-01-01"))));
		CouponsListFragment f = tab(3);
		// With the full range, ids() keeps adapter order as long as every listed id falls between
		// 0 and 999, so indexOf(300) gives that row's position.
		View row = f.getListAdapter().getView(ids(f.getListAdapter(), 0, 999).indexOf(300), null, f.getListView());
		assertEquals(View.GONE, row.findViewById(R.id.remain).getVisibility());
	}
}
