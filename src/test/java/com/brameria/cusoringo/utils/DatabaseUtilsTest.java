/*
 * Checks DatabaseUtils favourites against coupons built by cupon(), which makes a Coupon from JSON
 * with a start date a given number of days from now. Favourites are matched by coupon id, and add
 * and delete report whether anything changed.
 */
package com.brameria.cusoringo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brameria.cusoringo.model.Coupon;
import com.parse.ParseTestReset;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilsTest {
	/**
	 * The singleton is shared by every test in the JVM, so its contents carry over between tests.
	 */
	private final DatabaseUtils db = DatabaseUtils.getInstance();

	@After
	public void reset() {
		ParseTestReset.reset();
	}

	public static Coupon cupon(int id, int categoria, int inicioDias, String titulo) throws Exception {
		// The start is inicioDias days from now (86400000 ms a day); the long literal keeps the
		// product out of int overflow. For example, -1 gives yesterday at this time.
		String inicio = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() + inicioDias * 86400000L));
		return new Coupon(new JSONObject().put("idCupon", id).put("idCategoria", categoria)
				.put("titulo", titulo).put("nombreComercio", "c").put("descripcion", "d")
				.put("descuento", "10%").put("foto", "f.png").put("latitud", 0).put("longitud", 0)
				.put("fechaInicio", inicio).put("fechaFin", JSONObject.NULL));
	}

	@Test
	public void favouritesMatchByIdAndReportChanges() throws Exception {
		Coupon favorito = cupon(201, 2, -1, "fav");
		db.addCoupons(Arrays.asList(favorito, cupon(202, 2, -1, "otro")));

		assertTrue(db.addFavorite(favorito));
		// A second coupon with the same id 201 but a different title is refused, so matching is by
		// id.
		assertFalse(db.addFavorite(cupon(201, 2, -1, "copia")));
		assertTrue(db.isFavorite(cupon(201, 2, -1, "copia")));
		// Category 7 lists the favourites, and it holds the first object added ("fav"), not the
		// copy.
		assertEquals("fav", db.getCouponsCategory(7).get(0).getTitulo());
		assertEquals(1, db.getCouponsCategory(7).size());
		// The copy deletes the favourite, since it has the same id; the second delete finds
		// nothing and returns false.
		assertTrue(db.deteleFavorite(cupon(201, 2, -1, "copia")));
		assertFalse(db.deteleFavorite(favorito));
		assertTrue(db.getCouponsCategory(7).isEmpty());
	}
}
