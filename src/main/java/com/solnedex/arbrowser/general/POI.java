package com.solnedex.arbrowser.general;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Holds POI data
 * 
 */
public class POI {

	/** big POI size modifier */
	public static final float POI_SIZE_LARGE = 1.5f;
	/** medium POI size modifier */
	public static final float POI_SIZE_MEDIUM = 1.0f;
	/** small POI size modifier */
	public static final float POI_SIZE_SMALL = 0.5f;

	/* Properties */
	/** latitude location degrees */
	private double latitude = 0;
	/** longitude location degrees */
	private double longitude = 0;
	/** standart altitude value */
	private double standardAltitude = 0;
	/** altitude value in degrees */
	private double degreesAltitude = 0;

	protected int poiId;

	private int iconRes = 0;

	private Bitmap iconBitmap = null;

	private String iconUrl = null;

	private POIlabel poiLabel = null;

	/** array list of POI actions */
	private ArrayList<POIaction> poiActions = new ArrayList<POIaction>();

	/**
	 * Starts at -1.
	 */
	protected int renderIndex = -1;

	protected double distanceFromUser = 0;

	protected double bearing = 0;

	protected double screenX = 0;

	protected double screenY = 0;

	protected float offsetX = 0;

	protected float offsetY = 0;

	/**
	 * Starts at 0.
	 */
	protected float iconSize = 0;

	/** Model matrix */
	protected float[] modelMatrix = new float[16];

	/** Selected color buffer */
	protected FloatBuffer selectedColorBuffer;

	/** Not selected color buffer */
	protected FloatBuffer notSelectedColorBuffer;

	/**
	 * Each color array has 24 floats: 6 vertices of RGBA white. Only alpha differs between the two
	 * states, 0.6 when not selected and 1 when selected.
	 */
	public POI() {

		//Not selected POI color array
		float[] notSelectedColors = { 1, 1, 1, 0.6f, 1, 1, 1, 0.6f,
				1, 1, 1, 0.6f, 1, 1, 1, 0.6f, 1, 1, 1, 0.6f, 1, 1, 1, 0.6f };

		//Selected POI color array
		float[] selectedColors = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
		
		
		// Allocate first pre selected buffer
		selectedColorBuffer = ByteBuffer
				.allocateDirect(4 * selectedColors.length)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		// Direct buffers in native byte order with 4 bytes per float (96 bytes here). Position is
		// reset to 0 after put so readers start at the first value.
		selectedColorBuffer.put(selectedColors).position(0);

		// Allocate secoond pre selected buffer
		notSelectedColorBuffer = ByteBuffer
				.allocateDirect(4 * notSelectedColors.length)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		notSelectedColorBuffer.put(notSelectedColors).position(0);
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @param longtitude
	 *            the longitude to set
	 */
	public void setLongitude(double longtitude) {
		this.longitude = longtitude;
	}

	/**
	 * @param iconRes
	 *            the iconRes to set
	 */
	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	/**
	 * @param poiAction
	 *            the poiActions to set
	 */
	public void addPoiActionToList(POIaction poiAction) {
		this.poiActions.add(poiAction);
	}

	/**
	 * @param poiLabel
	 *            the poiLable to set
	 */
	public void setPoiLabelProperty(POIlabel poiLabel) {
		this.poiLabel = poiLabel;
	}

	/**
	 * @param iconBitmap
	 *            the icon bitmap to set
	 */
	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
	}

	/**
	 * @param iconUrl
	 *            the iconUrl to set
	 */
	public void setIconFromUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * @param altitude
	 *            the degreesAltitude to set
	 */
	public void setDegreesAltitude(double altitude) {
		this.degreesAltitude = altitude;
	}

	/**
	 * @param altitude
	 *            the standartAltitude to set
	 */
	public void setStandartAltitude(double altitude) {
		this.standardAltitude = altitude;
	}

	/**
	 * Alpha is clamped to [0, 1], so 1.4 becomes 1 and -0.2 becomes 0. Each call allocates a new
	 * direct buffer instead of rewriting the old one.
	 */
	public void setSelectedPoiAlpha(float a) {

		if (a < 0)
			a = 0;

		if (a > 1)
			a = 1;

		float[] selectedColors = { 1, 1, 1, a, 1, 1, 1, a, 1, 1, 1, a, 1,
				1, 1, a, 1, 1, 1, a, 1, 1, 1, a };

		// Allocate first pre selected buffer
		selectedColorBuffer = ByteBuffer
				.allocateDirect(4 * selectedColors.length)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		selectedColorBuffer.put(selectedColors).position(0);
	}

	/**
	 * Same clamping and reallocation as setSelectedPoiAlpha, applied to the not-selected buffer.
	 */
	public void setNotSelectedPoiAlpha(float a) {

		if (a < 0)
			a = 0;

		if (a > 1)
			a = 1;

		float[] notSelectedPoiColors = { 1, 1, 1, a, 1, 1, 1, a, 1, 1, 1,
				a, 1, 1, 1, a, 1, 1, 1, a, 1, 1, 1, a };
		notSelectedColorBuffer = ByteBuffer
				.allocateDirect(4 * notSelectedPoiColors.length)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		notSelectedColorBuffer.put(notSelectedPoiColors).position(0);
	}

	/**
	 * Protected, so ids are assigned from within the package or subclasses, not by SDK users.
	 */
	protected final void setPoiId(int Id) {
		this.poiId = Id;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @return the iconRes
	 */
	public int getIconRes() {
		return iconRes;
	}

	/**
	 * @return the poiActions
	 */
	public ArrayList<POIaction> getPoiActionList() {
		// Returns the live list, so changes made by callers affect this POI.
		return poiActions;
	}

	/**
	 * @return the poiLable
	 */
	public POIlabel getPoiLabelProperty() {
		return poiLabel;
	}

	/**
	 * @return the iconBitmap
	 */
	public Bitmap getIconBitmap() {
		return iconBitmap;
	}

	/**
	 * @return the iconUrl
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * @return the degreesAltitude
	 */
	public double getDegreesAltitude() {
		return degreesAltitude;
	}

	/**
	 * @return the standartAltitude
	 */
	public double getStandartAltitude() {
		return standardAltitude;
	}

	/**
	 * Returns poi Id
	 * 
	 * @return POI -Id
	 */
	public int getPoi_ID() {
		return poiId;
	}
	
	/**
	 * Returns distance from user
	 * 
	 * @return Returns the distance from User
	 */
	public double getDistanceFromUser() {
		return distanceFromUser;
	}

	/**
	 * @return the bearing
	 */
	public double getBearing() {
		return bearing;
	}
}
