package com.brameria.cusoringo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.brameria.cusoringo.MainActivity;
import com.brameria.cusoringo.R;
import com.brameria.cusoringo.model.Coupon;
import com.brameria.cusoringo.utils.DatabaseUtils;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The category lists as MainActivity shows them, on Madrid's coupons from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CouponsListFragmentTest {
	private static final DatabaseUtils db = DatabaseUtils.getInstance();
	private MainActivity activity;

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	public void madrid() {
		db.addCoupons(Utils.getCoupons(RuntimeEnvironment.getApplication(), "Madrid"));
		for (Coupon c : db.getCouponsCategory(7)) {
			db.deteleFavorite(c);
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("welcomeScreenShown", true).commit();
		activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("cityID", 0))
				.setup().get();
	}

	@After
	public void reset() {
		ParseTestReset.reset();
	}

	static <T> T await(Callable<T> probe) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = probe.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	private CouponsListFragment tab(int index) {
		ActionBar bar = activity.getSupportActionBar();
		bar.selectTab(bar.getTabAt(index));
		shadowOf(Looper.getMainLooper()).idle();
		return (CouponsListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private static List<Integer> ids(ListAdapter adapter) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((Coupon) adapter.getItem(i)).getIdCupon());
		}
		return ids;
	}

	@Test
	public void eachCategoryListFillsWithStartedCouponsFirst() {
		int[] categorias = { 0, 1, 2, 3, 4 };
		for (int i = 0; i < categorias.length; i++) {
			CouponsListFragment f = tab(i);
			assertEquals(ids(f.getListAdapter()).toString(), db.getCouponsCategory(categorias[i]).size(),
					f.getListAdapter().getCount());
			for (Coupon c : db.getCouponsCategory(categorias[i])) {
				assertTrue(categorias[i] == 0 || c.getIdCategoria() == categorias[i]);
			}
		}
		// Madrid's shopping list: 1 and 5; category 3: coupon 3 not yet started, under the separator
		CouponsListFragment servicios = tab(3);
		View row = servicios.getListAdapter().getView(0, null, servicios.getListView());
		assertEquals("Peluqueria Prado", ((TextView) row.findViewById(R.id.titulo)).getText().toString());
		assertEquals(activity.getString(R.string.next_coupons),
				((TextView) row.findViewById(R.id.separator)).getText().toString());
	}

	@Test
	public void searchFiltersByTitle() throws Exception {
		final CouponsListFragment f = tab(0);
		f.getListView();
		((android.widget.Filterable) f.getListAdapter()).getFilter().filter("CINE");
		await(() -> f.getListAdapter().getCount() == 1);
		assertEquals("Cine 2x1", ((Coupon) f.getListAdapter().getItem(0)).getTitulo());
	}

	@Test
	public void pullToRefreshReloadsFromTheServer() throws Exception {
		db.addCoupons(java.util.Arrays.asList(new Coupon(new JSONObject().put("idCupon", 3)
				.put("idCategoria", 3).put("titulo", "viejo").put("nombreComercio", "viejo")
				.put("descripcion", "").put("descuento", "").put("foto", "").put("latitud", 0)
				.put("longitud", 0).put("fechaInicio", "2000-01-01 00:00:00").put("fechaFin", JSONObject.NULL))));
		final CouponsListFragment f = tab(3);
		assertEquals("viejo", ((Coupon) f.getListAdapter().getItem(0)).getTitulo());
		f.mPullRefreshListView.setRefreshing();
		await(() -> ((Coupon) f.getListAdapter().getItem(0)).getTitulo().equals("Corte y peinado"));
	}

	@Test
	public void myCouponsShowFavouritesOrTheEmptyMessage() {
		ListView lista = tab(5).getListView();
		assertEquals(View.VISIBLE, lista.getEmptyView().getVisibility());
		assertEquals(activity.getString(R.string.no_favorites), ((TextView) lista.getEmptyView()).getText().toString());

		db.addFavorite(db.getCoupon(2));
		CouponsListFragment f = tab(5);
		assertEquals("[2]", ids(f.getListAdapter()).toString());
	}

	@Test
	public void aRowShowsItsThumbnailFromTheMediaHost() throws Exception {
		CouponsListFragment f = tab(0);
		final View row = f.getListAdapter().getView(0, null, f.getListView());
		final ImageView image = (ImageView) row.findViewById(R.id.image);
		await(() -> image.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row.findViewById(R.id.progress_bar).getVisibility());
		assertTrue(image.getDrawable().getIntrinsicWidth() > 0);
	}
}
