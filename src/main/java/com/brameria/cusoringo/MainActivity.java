/*
 * Hosts one city's coupon screens as action-bar tabs. Each tab's tag holds a category number, and
 * selecting a tab replaces the content area with the list, nearby or more fragment for that
 * number. The options menu depends on which fragment is shown, and the map item swaps in a map of
 * the last selected category. Coupons picked from the lists, from nearby or from a shared-coupon
 * intent all open DetailsActivity with the Coupon as an extra.
 */
package com.brameria.cusoringo;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brameria.cusoringo.fragments.CouponsListFragment;
import com.brameria.cusoringo.fragments.MapFragment;
import com.brameria.cusoringo.fragments.MoreFragment;
import com.brameria.cusoringo.fragments.NearbyFragment;
import com.brameria.cusoringo.model.Coupon;
import com.brameria.cusoringo.utils.Constants;
import com.brameria.cusoringo.utils.DatabaseUtils;

/**
 * One action-bar tab per coupon list (categories 0-4 and 7), nearby (5) and more; the map item
 * shows the current category's map. Opens the details of a shared coupon.
 */
public class MainActivity extends SherlockFragmentActivity implements ActionBar.TabListener,
		CouponsListFragment.OnCuponSelectedListener, NearbyFragment.OnCuponSelectedListener,
		CouponsListFragment.OnIdCuponSelectedListener, MoreFragment.OnOptionSelectedListener {
	private static final int MORE = 6;
	/**
	 * Parallel to TABS: entry i is the tag of tab i, so "Mis cupones" carries 7 and "Cerca"
	 * carries 5. Both arrays must keep the same length and order.
	 */
	private static final int[] CATEGORIES = {0, 1, 2, 3, 4, 7, 5, MORE};
	private static final String[] TABS = {"Selección", "Shopping", "Ocio", "Servicios",
			"Hoteles", "Mis cupones", "Cerca", "Más"};
	private String city;
	private int categoria;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing cityID falls back to index 0 of CIUDADES_LIST.
		city = Constants.CIUDADES_LIST[getIntent().getIntExtra("cityID", 0)].getNombre();
		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (int i = 0; i < TABS.length; i++) {
			bar.addTab(bar.newTab().setText(TABS[i]).setTag(CATEGORIES[i]).setTabListener(this));
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag is written as soon as the dialog opens, so later launches skip the welcome even
		// if this one is dismissed without tapping OK.
		if (!prefs.getBoolean("welcomeScreenShown", false)) {
			new AlertDialog.Builder(this).setMessage(R.string.welcome).setPositiveButton(android.R.string.ok, null).show();
			prefs.edit().putBoolean("welcomeScreenShown", true).commit();
		}
		String shared = getIntent().getStringExtra("sharedCouponReceived");
		// Only an all-digit extra is opened, so parseInt never sees letters. The -1 category
		// reaches onIdCuponSelected, which only uses the coupon.
		if (shared != null && shared.matches("\\d+")) {
			onCuponSelected(Integer.parseInt(shared), -1);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Kept so that the map item opens this tab's category.
		categoria = (Integer) tab.getTag();
		// Tag 5 gives the nearby fragment and MORE (6) the more fragment. Any other tag gives a
		// list of that category for the city.
		ft.replace(android.R.id.content, categoria == 5 ? NearbyFragment.newInstance()
				: categoria == MORE ? new MoreFragment() : CouponsListFragment.newInstance(categoria, city));
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/** Reselecting a tab brings its list back after the map. */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The map replaces the list in the same container, so running the selection again puts the
		// list back.
		onTabSelected(tab, ft);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search item the shown list looks up, and the map of its category.
		Fragment shown = getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Other fragments, such as the map or the more screen, get an empty menu.
		if (shown instanceof CouponsListFragment || shown instanceof NearbyFragment) {
			getSupportMenuInflater().inflate(shown instanceof NearbyFragment ? R.menu.near_search : R.menu.menu_search, menu);
			getSupportMenuInflater().inflate(R.menu.menu_map, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.menu_map) {
			return super.onOptionsItemSelected(item);
		}
		// Every item except the map item is left to the default handling above.
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, MapFragment.newInstance(categoria, -1)).commit();
		return true;
	}

	/** Nearby passes a coupon id; a coupon no longer stored opens nothing. */
	@Override
	public void onCuponSelected(int idCupon, int idCategoria) {
		Coupon coupon = DatabaseUtils.getInstance().getCoupon(idCupon);
		if (coupon != null) {
			onIdCuponSelected(idCupon, idCategoria, coupon);
		}
	}

	@Override
	public void onIdCuponSelected(int idCupon, int categoria, Coupon coupon) {
		Intent intent = new Intent(this, DetailsActivity.class);
		intent.putExtra("coupon", coupon);
		startActivity(intent);
	}

	/** Rows MoreFragment doesn't handle itself show their text. */
	@Override
	public void onOptionSelected(int position) {
		new AlertDialog.Builder(this).setTitle(getResources().getStringArray(R.array.titles_more)[position])
				.setMessage(getResources().getStringArray(R.array.texts_more)[position])
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
