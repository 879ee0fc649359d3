package com.brameria.cusoringo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brameria.cusoringo.model.Coupon;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: the downloaded coupons and the ids of the favourites, shared by every screen.
 */
public class DatabaseUtils extends SQLiteOpenHelper {
	private static Context context;
	private static DatabaseUtils instance;

	/** The columns are named as the server's JSON keys, so a row gives a Coupon back. */
	private static final String CUPONES = "CREATE TABLE cupones (idCupon INTEGER UNIQUE, "
			+ "idCategoria INTEGER, titulo TEXT, nombreComercio TEXT, descripcion TEXT, "
			+ "descuento TEXT, foto TEXT, latitud REAL, longitud REAL, fechaInicio TEXT, fechaFin TEXT)";

	/** Invitame hands in the application context; the next getInstance opens its database. */
	public static synchronized void init(Context appContext) {
		context = appContext;
		// Dropping the old helper makes the next getInstance build one on the new context.
		instance = null;
	}

	public static synchronized DatabaseUtils getInstance() {
		if (instance == null) {
			// Built lazily, so the database isn't opened until a screen first asks for it.
			instance = new DatabaseUtils(context);
		}
		return instance;
	}

	private DatabaseUtils(Context context) {
		// onUpgrade does nothing, so raising this version alone changes no tables.
		super(context, "cupones.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CUPONES);
		// Favourites keep only ids; a favourite is listed only while its coupon row exists,
		// through the join.
		db.execSQL("CREATE TABLE favoritos (idCupon INTEGER UNIQUE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * A coupon whose id is already stored replaces the stored one in its place; the others are
	 * appended.
	 */
	public synchronized void addCoupons(List<Coupon> nuevos) {
		SQLiteDatabase db = getWritableDatabase();
		// one transaction for the whole download, not one commit per coupon
		db.beginTransaction();
		try {
			for (Coupon c : nuevos) {
				ContentValues v = new ContentValues();
				v.put("idCupon", c.getIdCupon());
				v.put("idCategoria", c.getIdCategoria());
				v.put("titulo", c.getTitulo());
				v.put("nombreComercio", c.getNombreComercio());
				v.put("descripcion", c.getDescripcion());
				v.put("descuento", c.getDescuento());
				v.put("foto", c.getFoto());
				v.put("latitud", c.getLatitud());
				v.put("longitud", c.getLongitud());
				v.put("fechaInicio", c.getFechaInicio());
				v.put("fechaFin", c.getFechaFin());
				// Updating first keeps the row's rowid, and with it the coupon's place in the
				// lists; insert runs only when no row has that id.
				if (db.update("cupones", v, "idCupon = ?", new String[] { "" + c.getIdCupon() }) == 0) {
					db.insert("cupones", null, v);
				}
			}
			// Without this mark endTransaction rolls everything back, so an exception mid-loop
			// leaves the table unchanged.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Returns null when no coupon has that id. */
	public synchronized Coupon getCoupon(int idCupon) {
		List<Coupon> lista = lee("SELECT * FROM cupones WHERE idCupon = ?", "" + idCupon);
		// idCupon is UNIQUE, so there is at most one row.
		return lista.isEmpty() ? null : lista.get(0);
	}

	/**
	 * A new list, never the stored one (the adapters clear what they get): 0 and 5 give every
	 * coupon, 1 to 4 those of that category, 7 the favourites. Coupons already started come first.
	 */
	public synchronized List<Coupon> getCouponsCategory(int categoria) {
		// Ordered by rowid, which follows when each coupon was first stored or each favourite
		// added.
		List<Coupon> origen = categoria == 7
				? lee("SELECT c.* FROM favoritos f JOIN cupones c ON c.idCupon = f.idCupon ORDER BY f.rowid")
				: lee("SELECT * FROM cupones ORDER BY rowid");
		List<Coupon> empezados = new ArrayList<Coupon>();
		List<Coupon> proximos = new ArrayList<Coupon>();
		// Each group keeps the query's order; only the split into started and upcoming reorders.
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
		// Counting rows gives 0 for a coupon that isn't a favourite, with no empty-cursor case to
		// handle.
		return android.database.DatabaseUtils.longForQuery(getReadableDatabase(),
				"SELECT count(*) FROM favoritos WHERE idCupon = ?",
				new String[] { "" + coupon.getIdCupon() }) > 0;
	}

	/** Returns false when the coupon was already a favourite. */
	public synchronized boolean addFavorite(Coupon coupon) {
		ContentValues v = new ContentValues();
		v.put("idCupon", coupon.getIdCupon());
		// idCupon is UNIQUE, so a second insert conflicts; CONFLICT_IGNORE makes that return -1
		// rather than throw.
		return getWritableDatabase().insertWithOnConflict("favoritos", null, v,
				SQLiteDatabase.CONFLICT_IGNORE) != -1;
	}

	/** Returns false when the coupon was not a favourite. */
	public synchronized boolean deteleFavorite(Coupon coupon) {
		return getWritableDatabase().delete("favoritos", "idCupon = ?",
				new String[] { "" + coupon.getIdCupon() }) > 0;
	}

	/** The coupons of the query's rows, in their order. */
	private List<Coupon> lee(String sql, String... args) {
		List<Coupon> lista = new ArrayList<Coupon>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				JSONObject json = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Column names become the JSON keys Coupon reads; numbers come out as doubles,
					// and NULL stays NULL so fechaFin reads back as null.
					json.put(cursor.getColumnName(i), cursor.isNull(i) ? JSONObject.NULL
							: cursor.getType(i) == Cursor.FIELD_TYPE_STRING ? cursor.getString(i)
							: (Object) cursor.getDouble(i));
				}
				lista.add(new Coupon(json));
			}
		} catch (JSONException e) {
			// Rethrown unchecked so callers handle no JSONException; the cursor still closes.
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return lista;
	}

	/**
	 * By the start day, as CouponsListFragment places its "next coupons" separator.
	 */
	private static boolean haEmpezado(Coupon coupon) {
		try {
			// Only the day is parsed and the time after it is ignored, so a coupon counts as
			// started from midnight of its start day, device time zone.
			return new SimpleDateFormat("yyyy-MM-dd").parse(coupon.getFechaInicio())
					.getTime() <= System.currentTimeMillis();
		} catch (ParseException e) {
			// An unreadable date counts as started, so the coupon stays among the current ones.
			return true;
		}
	}
}
