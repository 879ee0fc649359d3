package com.brameria.cusoringo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brameria.cusoringo.model.Coupon;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DatabaseUtilsTest {
	private final DatabaseUtils db = DatabaseUtils.getInstance();

	public static Coupon cupon(int id, int categoria, int inicioDias, String titulo) throws Exception {
		String inicio = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() + inicioDias * 86400000L));
		return new Coupon(new JSONObject().put("idCupon", id).put("idCategoria", categoria)
				.put("titulo", titulo).put("nombreComercio", "c").put("descripcion", "d")
				.put("descuento", "10%").put("foto", "f.png").put("latitud", 0).put("longitud", 0)
				.put("fechaInicio", inicio).put("fechaFin", JSONObject.NULL));
	}

	/** Ids of the list within [desde, hasta], in order (the store is shared by every test). */
	private static List<Integer> ids(List<Coupon> lista, int desde, int hasta) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Coupon c : lista) {
			if (c.getIdCupon() >= desde && c.getIdCupon() <= hasta) {
				ids.add(c.getIdCupon());
			}
		}
		return ids;
	}

	@Test
	public void categoriesFilterOrderStartedFirstAndReplaceById() throws Exception {
		db.addCoupons(Arrays.asList(cupon(101, 1, 2, "a"), cupon(102, 2, -1, "b"),
				cupon(103, 1, -3, "c"), cupon(104, 3, 5, "d")));
		db.addCoupons(Arrays.asList(cupon(103, 1, -3, "nuevo")));

		assertEquals(Arrays.asList(102, 103, 101, 104), ids(db.getCouponsCategory(0), 101, 104));
		assertEquals(Arrays.asList(102, 103, 101, 104), ids(db.getCouponsCategory(5), 101, 104));
		assertEquals(Arrays.asList(103, 101), ids(db.getCouponsCategory(1), 0, 999));
		assertEquals("nuevo", db.getCoupon(103).getTitulo());
		// the adapters clear the list they are given: the store must not follow
		db.getCouponsCategory(0).clear();
		assertEquals(4, ids(db.getCouponsCategory(0), 101, 104).size());
	}

	@Test
	public void favouritesMatchByIdAndReportChanges() throws Exception {
		Coupon favorito = cupon(201, 2, -1, "fav");
		db.addCoupons(Arrays.asList(favorito, cupon(202, 2, -1, "otro")));

		assertTrue(db.addFavorite(favorito));
		assertFalse(db.addFavorite(cupon(201, 2, -1, "copia")));
		assertTrue(db.isFavorite(cupon(201, 2, -1, "copia")));
		assertEquals(Arrays.asList(201), ids(db.getCouponsCategory(7), 0, 999));
		assertTrue(db.deteleFavorite(cupon(201, 2, -1, "copia")));
		assertFalse(db.deteleFavorite(favorito));
		assertTrue(db.getCouponsCategory(7).isEmpty());
	}
}
