package com.brameria.cusoringo.utils;

import com.brameria.cusoringo.model.Coupon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the downloaded coupons and the favourites in memory, shared by every screen.
 */
public class DatabaseUtils {
	private static DatabaseUtils instance;

	private final List<Coupon> coupons = new ArrayList<Coupon>();
	private final List<Coupon> favorites = new ArrayList<Coupon>();

	public static synchronized DatabaseUtils getInstance() {
		if (instance == null) {
			instance = new DatabaseUtils();
		}
		return instance;
	}

	/**
	 * A coupon whose id is already stored replaces the stored one; the others are appended.
	 */
	public synchronized void addCoupons(List<Coupon> nuevos) {
		for (Coupon coupon : nuevos) {
			int i = indexOf(coupons, coupon.getIdCupon());
			if (i >= 0) {
				coupons.set(i, coupon);
			} else {
				coupons.add(coupon);
			}
		}
	}

	/** Returns null when no coupon has that id. */
	public synchronized Coupon getCoupon(int idCupon) {
		int i = indexOf(coupons, idCupon);
		return i >= 0 ? coupons.get(i) : null;
	}

	/**
	 * A new list, never the stored one (the adapters clear what they get): 0 and 5 give every
	 * coupon, 1 to 4 those of that category, 7 the favourites. Coupons already started come first.
	 */
	public synchronized List<Coupon> getCouponsCategory(int categoria) {
		List<Coupon> origen = categoria == 7 ? favorites : coupons;
		List<Coupon> empezados = new ArrayList<Coupon>();
		List<Coupon> proximos = new ArrayList<Coupon>();
		for (Coupon coupon : origen) {
			if (categoria == 0 || categoria == 5 || categoria == 7
					|| coupon.getIdCategoria() == categoria) {
				(haEmpezado(coupon) ? empezados : proximos).add(coupon);
			}
		}
		empezados.addAll(proximos);
		return empezados;
	}

	public synchronized boolean isFavorite(Coupon coupon) {
		return indexOf(favorites, coupon.getIdCupon()) >= 0;
	}

	/** Returns false when the coupon was already a favourite. */
	public synchronized boolean addFavorite(Coupon coupon) {
		if (isFavorite(coupon)) {
			return false;
		}
		return favorites.add(coupon);
	}

	/** Returns false when the coupon was not a favourite. */
	public synchronized boolean deteleFavorite(Coupon coupon) {
		int i = indexOf(favorites, coupon.getIdCupon());
		if (i < 0) {
			return false;
		}
		favorites.remove(i);
		return true;
	}

	private static int indexOf(List<Coupon> lista, int idCupon) {
		for (int i = 0; i < lista.size(); i++) {
			if (lista.get(i).getIdCupon() == idCupon) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * By the start day, as CouponsListFragment places its "next coupons" separator.
	 */
	private static boolean haEmpezado(Coupon coupon) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(coupon.getFechaInicio())
					.getTime() <= System.currentTimeMillis();
		} catch (ParseException e) {
			return true;
		}
	}
}
