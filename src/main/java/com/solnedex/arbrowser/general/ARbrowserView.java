package com.solnedex.arbrowser.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main class of ARBrowser SDK This class is the work horse who creates all
 * needed renders, handlers and input view for ARBrowser
 * 
 */
public class ARbrowserView {

	/** All popup panels */
	public static int POPUP_MODE_ALL = 0;

	/** Popup panel shown at the bottom only */
	public static int POPUP_MODE_BOTTOM = 1;

	/** Popup panel shown in the center only */
	public static int POPUP_MODE_CENTER = 2;

	/** Popup panel disabled */
	public static int POPUP_MODE_NONE = 3;

	/** Portrait mode */
	public static int SCREEN_ORIENTATION_PORTRAIT = 0;

	/** Landscape mode */
	public static int SCREEN_ORIENTATION_LANDSCAPE = 1;

	/** Orientation mode whom support all orientations */
	public static int UI_ORIENTATION_ALL = 3;

	/** Ui orientation mode whom support solely portrait mode */
	public static int UI_ORIENTATION_PORTRAIT = 0;

	/**
	 * Ui orientation mode whom support solely Landscape left orientation mode
	 */
	public static int UI_ORIENTATION_LANDSCAPE_LEFT = 1;

	/**
	 * Ui orientation mode whom support solely Landscape right orientation mode
	 */
	public static int UI_ORIENTATION_LANDSCAPE_RIGHT = 2;

	/**
	 * Standard altitude display mode
	 */
	public static int STANDARD_ALTITUDE_MODE = 100;

	/**
	 * Degrees altitude display mode. When using this mode altitude will be
	 * measured in degrees
	 */
	public static int DERGEES_ALTITUDE_MODE = 101;

	/** Holding hash key */
	protected static String hashKey;

	/** Load native registration library */
	static {
		// Registration library
		try {
			// Only an Exception is caught here, so the class still loads when this call throws
			// one; registerJava then has no native code behind it.
			System.loadLibrary("EADUtilities");
		} catch (Exception e) {
			Log.e("SOLNEDEX", "Failed to load library: " + e.getMessage());
		}
	}

	private RadarView radarView;

	/** Whether running on a tablet */
	private boolean isTablet = false;

	/** Context of calling view */
	private Context context;

	/** Holds sensor layout wrapper */
	private OrientationSensor orientationSensor;

	/** FrameLayout holding radar and other views */
	private FrameLayout arFrame = null;

	/** Handlers for user POI selection */
	private Handler customSelectionHandler = null;

	/** Handler for popup tab switch events */
	private Handler popupHandler = null;

	/** Handler for overlay display/close events */
	private Handler cameraHandler;

	/** Radar handler for POI masive selecion */
	private Handler radarHandler;

	/** Popup window closed handler */
	private Handler popupClosedHandler;

	/** POI locations manager */
	private POIManager poiManager;

	private CompassView radarController;

	/** Main top camera overlay */
	private CameraPreview cameraOverlay;

	/** Popup overlay window manager */
	private PoiPopupPanel overlayManager;

	/** The popup manager kept while POPUP_MODE_NONE drops overlayManager */
	private PoiPopupPanel popupPanel;

	/** Whether the view is resumed for the first time */
	private boolean firstResume = true;

	/** Enables/disables all internal handlers */
	private boolean handlersEnabled = true;

	/** Whenever bottom popup enabled */
	private boolean bottomPopupEnabled = true;

	/** Whenever center popup enabled */
	private boolean centerPopupEnabled = true;

	/** Whenever custom POI selection enabled */
	private boolean selectionEnabled = false;

	/** Whenever custom POI picking enabled */
	private boolean pickingEnabled = false;

	private String bandName = "ARBAND";
	/** Timer for the periodic license check */
	private Timer timer = new Timer();

	private String registrationResult = "";

	private String apiKey = "";

	private boolean innerCameraEnabled = true;

	/**
	 * Native registration function
	 * 
	 * @param appk
	 *            provided API key
	 * @param app_id
	 *            provided package name
	 * @param hashkey
	 *            stored hash key
	 * @param idx
	 *            index
	 */
	private native String registerJava(String appk, String app_id,
			String hashkey, int idx);

	/**
	 * Constructor, creates all required object and run license verification
	 * 
	 * @param ctx
	 *            Context, must be an Activity object
	 * @param UI_Orientation_Mode
	 *            Oriantation number (see above constants)
	 * @param api_key
	 *            Your licensed api key for ar browser
	 * @param screenMode
	 *            Screen orientation mode (see above constants)
	 * @param isTablet
	 *            Indicates whenever tablet or phone
	 * @param isInnerCamera
	 *            Indicates wither to use top inner camera view
	 */
	public ARbrowserView(final Context ctx, int UI_Orientation_Mode,
			String api_key, int screenMode, final boolean isTablet,
			boolean isInnerCamera) {
		//Store context
		this.context = ctx;
		//Notice key to internal properies
		this.apiKey = api_key;
		//Set tablet mode
		this.isTablet = isTablet;
		//Whenever to use internal camera feature
		this.innerCameraEnabled = isInnerCamera;
		//Build registration hash key
		hashKey = "A"+"n"+"R"+"t"+"L"+"A"+"a"+"D"+"b"+
				"o"+"1"+"y"+"2"+
				"N"+"1"+"d"+"3"+"V"+
				"A"+"n"+"R"+"B"+"B"+"V"+"A"+"M"+"N"+"F"+"D"+"Z"+"A"+","+"\\";

		// Register
		registrationResult = registerJava(api_key, ctx.getPackageName(),
				hashKey, 0);

		// Create frame layout
		arFrame = new FrameLayout(context);

		// Registration passes only when the native result equals the MD5 hex of apiKey, package
		// name, extractKeyChars(hashKey) and package name again, in that order. On failure none of
		// the managers below are created, so the public methods fall back to their null guards.
		if (registrationResult
				.equals(md5Hex(new StringBuilder(String.valueOf(apiKey))
						.append(context.getPackageName())
						.append(extractKeyChars(hashKey))
						.append(context.getPackageName())
						.toString()
						))) {

			// The context is cast to Activity here and below, so a non-Activity context throws
			// ClassCastException.
			if (screenMode == SCREEN_ORIENTATION_LANDSCAPE)
				((Activity) context)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				((Activity) context)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// Start sensor library
			orientationSensor = new OrientationSensor(ctx, isTablet);

			// Create new POI position manager
			poiManager = new POIManager(ctx);

			// Create new image loader object
			new ImageLoader2(ctx);

			// Create popup handler
			popupClosedHandler = new Handler() {

				// dispatchMessage is overridden, so this runs for every message whatever its what
				// value; handleMessage is still called first.
				@Override
				public final void dispatchMessage(Message msg) {
					handleMessage(msg);
					// The rebuild is requested before ResumeArView re-adds the views, so the
					// restored views see a rebuilt POI set.
					poiManager.requestRebuild(true);
					ResumeArView();
				}
			};

			// Craete compass zone handler
			radarHandler = new Handler() {

				@Override
				public final void dispatchMessage(Message msg) {
					handleMessage(msg);
					int zoneLabel = msg.arg2;

					// Zone detail is ignored while popupHandler is switching tabs, and also while
					// a detail is already showing.
					if (!handlersEnabled)
						return;

					if (overlayManager != null
							&& !overlayManager.isDetailShowing())
						overlayManager.showDetail(zoneLabel);

				}

			};

			// Create handler for camera overlay
			cameraHandler = new Handler() {

				@Override
				public final void dispatchMessage(Message msg) {
					handleMessage(msg);
					// Get camera overlay actions
					int lable = msg.arg1;
					// arg1 of -1 hides all three panels. If handlers are enabled, showPanel(-1) is
					// still called afterwards.
					if (lable == -1 && overlayManager != null) {
						overlayManager.hidePanel(0);
						overlayManager.hidePanel(1);
						overlayManager.hidePanel(2);
					}
					if (!handlersEnabled)
						return;

					if (overlayManager != null)
						overlayManager.showPanel(lable);
				}

			};

			// handle popup tab switch event
			popupHandler= new Handler(){

				@Override
				public final void dispatchMessage(Message msg) {
					handleMessage(msg);
					
					int itemIndex = msg.arg1;
					// Handlers are disabled around switchTab, so any camera or radar message
					// dispatched synchronously during the switch does not reopen a panel. Messages
					// posted to the queue arrive after the flag is reset and are still handled.
					handlersEnabled = false;
					if(overlayManager!=null)
						overlayManager.switchTab(itemIndex);
					handlersEnabled = true;
				}
			};
			
			// Create compass view
			radarController = new CompassView(context, orientationSensor,
					poiManager, popupHandler, UI_Orientation_Mode, isTablet);

			
			// cameraOverlay exists only when isInnerCamera is true. ResumeArView adds it under
			// innerCameraEnabled, which holds the same value.
			if (isInnerCamera)
				cameraOverlay = new CameraPreview(context,screenMode);
			
			

			// create instance of ovelay manadjer
			overlayManager = popupPanel = new PoiPopupPanel(arFrame, context,
					poiManager, popupClosedHandler,
					UI_Orientation_Mode, isTablet);

			
			// Obtain current display resolution
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);

			// Periodically check the registration until it succeeds
			TimerTask task = new TimerTask() {
				// Runs on the Timer's own thread, not the UI thread.
				@Override
				public void run() {
					try {
						if(new LicenseChecker(context, apiKey,bandName).check())
						{
							// Cancelling stops all later runs of this timer, so after the first
							// successful check it is not checked again.
							timer.cancel();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

			};
			// First check after 200 ms, then every 100000 ms (100 s) until a check succeeds.
			timer.schedule(task, 200, 100000);

		} else {
			// Create error view
			arFrame.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			TextView error = new TextView(context);
			FrameLayout.LayoutParams errParams = new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
					Gravity.CENTER);
			error.setLayoutParams(errParams);
			Log.e("SOLNEDEX", "APP KEY INVALID!");
		}
	}

	/**
	 * Computes the MD5 hex digest of a string
	 * 
	 * @param str
	 *            String to hash
	 * @return MD5 encoded string
	 */
	protected static String md5Hex(String str)
	{
			// Returned only when MD5 is unavailable, so a comparison against it fails for any
			// non-empty native result.
			String ret="";
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				// getBytes uses the platform default charset, so a non-ASCII input may hash
				// differently across devices.
				digest.update(str.getBytes());
				byte[] hash = digest.digest();
				StringBuffer buf = new StringBuffer();

				for (int i = 0; i < hash.length; i++) {
					// Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than
					// "ffffffff".
					String hex = Integer.toHexString(0xFF & hash[i]);
					// Pads single digits so every byte takes two characters; byte 5 gives "05". 16
					// bytes always make 32 hex characters.
					while (hex.length() < 2)
						hex = "0" + hex;

					buf.append(hex);
				}

				return buf.toString();
			} catch (NoSuchAlgorithmException e) {

			}

		return ret;
	}

	/**
	 * Extracts characters from the key
	 * 
	 * @param str
	 *            input string
	 * @return every second of the first 30 characters
	 */
	protected static String extractKeyChars(String str) {
		// Takes the characters at indices 0, 2, …, 28. The input must be at least 29 characters
		// long, or charAt throws StringIndexOutOfBoundsException.
		String ret = "";
		for (int i = 0; i < 15; i++)
			ret = new StringBuilder(String.valueOf(ret)).append(str.charAt(i
					* 2)).toString();

		return ret;
	}

	/**
	 * Add new point of interest to list
	 * 
	 * @param newPoi
	 *            POI class (ARBrowser POI)
	 * @return allocates POI id
	 */
	public int addPoiToRenderList(POI newPoi) {
		// -1 is returned when registration failed and no manager exists.
		if (poiManager != null)
			return poiManager.addPoi(newPoi);

		return -1;
	}

	/**
	 * Add poi to render list with defined ID
	 * 
	 * @param newPoi
	 *            POI object
	 * @param idx
	 *            POI ID
	 * @return true if completed successfully
	 */
	public boolean addPoiToRenderList(POI newPoi, int idx) {
		// Negative ids are rejected before reaching the manager.
		if (idx < 0)
			return false;

		if (poiManager != null)
			return poiManager.addPoiWithId(newPoi, idx);

		return false;
	}

	/**
	 * Obtain POI record by it's Id
	 * 
	 * @param idx
	 *            Poi id
	 * @return POI objec
	 */
	public POI getPoiById(int idx) {
		if (poiManager != null)
			return poiManager.getPoiById(idx);

		return null;
	}

	/**
	 * Return rendered POIs list
	 * 
	 * @return Array list of POIs
	 */
	public ArrayList<POI> getCurentRenderList() {
		// Returns a copy, so callers can change the list without touching the manager's own list.
		// After a failed registration the copy is empty.
		ArrayList<POI> renderList = new ArrayList<POI>();
		if (poiManager != null)
			renderList.addAll(poiManager.getPoiList());

		return renderList;
	}

	/**
	 * Remove all POIs from list
	 */
	public void removeAllpoisFromList() {
		if (poiManager != null) {
			// showPanel(-1) hides any panel still open for a POI that was just removed.
			poiManager.removeAllPois();
			if (overlayManager != null)
				overlayManager.showPanel(-1);
		}
	}

	/**
	 * Remove POI record by it's ID
	 * 
	 * @param idx
	 *            POI Id
	 * @return true if operation completed successfully
	 */
	public boolean removeSinglePoiFromList(int idx) {
		boolean ret = false;
		if (poiManager != null)
			ret = poiManager.removePoi(idx);

		if (poiManager != null && poiManager.isEmpty() && overlayManager != null)
			overlayManager.showPanel(-1);

		return ret;
	}

	/**
	 * Return AR Browser view instance
	 * 
	 * @return FrameLayout object
	 */
	public FrameLayout getARviewInstance() {

		// After a failed registration this is an empty frame with fill-parent layout params.
		return arFrame;
	}

	/**
	 * Store user current location (note that in this place we are not
	 * retrieving location but only getting it from client)
	 * 
	 * @param myLocationPoint
	 *            Android location object
	 */
	public void setMyCurrentLocation(Location myLocationPoint) {
		if (poiManager != null)
			poiManager.setMyLocation(myLocationPoint);
	}

	/**
	 * Customize compass properties
	 * 
	 * @param radarBGcolor
	 *            background color
	 * @param radarBGalpha
	 *            background alpha
	 * @param radarCircleLinesColor
	 *            outside lines color
	 * @param radarCircleLinesAlpha
	 *            ouuter ines alpha
	 * @param radarRadius
	 *            compass radius
	 * @param radarXOffset
	 *            Left padding
	 * @param radarYOffset
	 *            Top padding
	 */
	public void setCustomRadarProperties(String radarBGcolor, int radarBGalpha,
			String radarCircleLinesColor, int radarCircleLinesAlpha,
			int radarRadius, int radarXOffset, int radarYOffset) {
		// An unparseable color is passed to the controller as null rather than thrown back to the
		// caller.
		if (radarBGcolor != null) {
			try {
				Color.parseColor(radarBGcolor);
			} catch (Exception e) {
				radarBGcolor = null;
			}
			if (radarController != null)
				radarController.setBackgroundColor(radarBGcolor);
		}

		if (radarCircleLinesColor != null) {
			try {
				Color.parseColor(radarCircleLinesColor);
			} catch (Exception e) {
				radarCircleLinesColor = null;
			}
			if (radarController != null)
				radarController.setCircleLinesColor(radarCircleLinesColor);
		}

		// A negative value for an alpha, radius, size or offset means leave that setting
		// unchanged.
		if (radarBGalpha >= 0 && radarController != null)
			radarController.setBackgroundAlpha(radarBGalpha);

		if (radarCircleLinesAlpha >= 0 && radarController != null)
			radarController.setCircleLinesAlpha(radarCircleLinesAlpha);

		// The radius is set on both the compass and the POI manager so the two stay in agreement.
		// Neither is changed unless both exist.
		if (radarRadius >= 0 && radarController != null && poiManager != null) {
			radarController.setRadius(radarRadius);
			poiManager.setRadarRadius(radarRadius);
		}

		// Both offsets must be non-negative; otherwise neither one is applied.
		if (radarXOffset >= 0 && radarYOffset >= 0 && radarController != null)
			radarController.setOffset(radarXOffset, radarYOffset);
	}

	/**
	 * Apply compass POI properties
	 * 
	 * @param radarPoiColor
	 *            POI standard color
	 * @param radarPoiSelectedColor
	 *            Selected POI color
	 * @param poiSize
	 *            POI size in compass
	 */
	public void setCustomRadarPoiProperties(String radarPoiColor,
			String radarPoiSelectedColor, int poiSize) {
		if (radarPoiColor != null) {
			try {
				Color.parseColor(radarPoiColor);
			} catch (Exception e) {
				radarPoiColor = null;
			}
			if (radarController != null)
				radarController.setPoiColor(radarPoiColor);
		}

		if (radarPoiSelectedColor != null) {
			try {
				Color.parseColor(radarPoiSelectedColor);
			} catch (Exception e) {
				radarPoiSelectedColor = null;
			}
			if (radarController != null)
				radarController.setSelectedPoiColor(radarPoiSelectedColor);
		}

		if (poiSize >= 0 && radarController != null)
			radarController.setPoiSize(poiSize);
	}

	/**
	 * Apply POI size
	 * 
	 * @param size
	 *            scale of the POI, pass 1.5 for 1.5 scale
	 */
	public void setPoiSize(float size) {
		if (poiManager != null)
			poiManager.setPoiSize(size);
	}

	/**
	 * Clean arview of all user interface objects
	 */
	public void PauseArView() {
		// Removes every child view, including the camera overlay. ResumeArView adds them all back.
		arFrame.removeAllViews();
		if (poiManager != null)
			poiManager.requestRebuild(true);
		if (overlayManager != null)
			overlayManager.close();
	}

	/**
	 * Reintegrate all user interface objects back to activity view when the
	 * license check passes
	 */
	public void ResumeArView() {

		// This local hashKey shadows the static field; the registration check below uses the local
		// value.
		String hashKey = "A"+"n"+"R"+"t"+"L"+"A"+"a"+"D"+"b"+
				"o"+"1"+"y"+"2"+
				"N"+"1"+"d"+"3"+"V"+
				"A"+"n"+"R"+"B"+"B"+"V"+"A"+"M"+"N"+"F"+"D"+"Z"+"A"+"A"+"B";

		registrationResult = registerJava(apiKey, context.getPackageName(),
				hashKey, 0);
		if (registrationResult
				.equals(md5Hex(new StringBuilder(String.valueOf(apiKey))
						.append(context.getPackageName())
						.append(extractKeyChars(hashKey))
						.append(context.getPackageName())
						.toString()
						))) {
			// Create zone view handler
			radarView = new RadarView(context, orientationSensor, poiManager,
					cameraHandler, radarHandler, customSelectionHandler,
					isTablet);

			// Selection modes and the custom selection handler are read only here, so changes made
			// by their setters take effect at the next resume.
			radarView.setSelectionModes(bottomPopupEnabled,
					centerPopupEnabled, selectionEnabled, pickingEnabled);

			if (innerCameraEnabled)
				arFrame.addView(cameraOverlay);
			
			// Attach orientations objects
			if (firstResume) {
				// Views added later draw on top. On the first resume radarView sits above the
				// compass; on later resumes the compass sits above radarView.
				arFrame.addView(radarController);
				arFrame.addView(radarView);
			} else {
				arFrame.addView(radarView);
				arFrame.addView(radarController);
			}

			// Set only after a successful check, so a failed first check keeps the first-resume
			// order for the next attempt.
			firstResume = false;

		}
	}

	/**
	 * Store Facebook application id for further processing
	 * 
	 * @param appID
	 *            application id from Facebook
	 */
	public void setFaceBookAppID(String appID) {
		if (overlayManager != null)
			overlayManager.setFacebookAppId(appID);
	}

	/**
	 * Set up consumer key and consumer secret
	 * 
	 * @param consumerKey
	 *            from twitter
	 * @param consumerSecret
	 *            from twitter
	 * @param scheme
	 *            app URL scheme
	 * @param host
	 *            app URL host
	 */
	public void setTwitterAppCredentials(String consumerKey,
			String consumerSecret, String scheme, String host) {
		if (overlayManager != null)
			overlayManager.setTwitterCredentials(consumerKey, consumerSecret, scheme, host);
	}

	/**
	 * Process Twitter authorization callback
	 * 
	 * @param intent
	 *            result intent
	 */
	public void processTwitterAuthorizationCallback(Intent intent) {
		if (overlayManager != null)
			overlayManager.handleTwitterCallback(intent);
	}

	/**
	 * Enable POI selection handler and select handler
	 * 
	 * @param handler
	 *            Callback for POI selection
	 * @param selection
	 *            Whenever to use point selection or not
	 * @param picking
	 *            Whenever to use point picking or not
	 */
	public void setCustomSelectionHandlerCallback(Handler handler,
			boolean selection, boolean picking) {
		customSelectionHandler = handler;
		pickingEnabled = picking;
		selectionEnabled = selection;
	}

	/**
	 * Apply popup panel operation mode
	 * 
	 * @param popupMode
	 *            (see at POPUP_MODE_* constants)
	 */
	public void setPopupViewMode(int popupMode) {
		// Any mode but NONE brings back the panel manager that NONE dropped.
		if (popupMode != POPUP_MODE_NONE)
			overlayManager = popupPanel;
		if (popupMode == POPUP_MODE_ALL) {
			bottomPopupEnabled = true;
			centerPopupEnabled = true;
			if(overlayManager!=null)
				overlayManager.setCenterPopupEnabled(true);
		} else if (popupMode == POPUP_MODE_BOTTOM) {
			bottomPopupEnabled = true;
			centerPopupEnabled = false;
			if(overlayManager!=null)
				overlayManager.setCenterPopupEnabled(false);
		} else if (popupMode == POPUP_MODE_CENTER) {
			centerPopupEnabled = true;
			bottomPopupEnabled = false;
			if(overlayManager!=null)
				overlayManager.setCenterPopupEnabled(true);
		} else if (popupMode == POPUP_MODE_NONE) {
			centerPopupEnabled = false;
			bottomPopupEnabled = false;
			// Dropping the panel manager makes every later call that checks overlayManager skip
			// its panel work, until another mode brings it back.
			overlayManager = null;
		}
	}

	/**
	 * Convert feet value to meter
	 * 
	 * @param feetValue
	 *            value in feet
	 * @return value converted to meters
	 */
	public double convertFeetToMeters(int feetValue) {
		// One foot is 0.3048 m; 10 ft gives 3.048 m.
		return 0.3048 * feetValue;
	}

	/**
	 * Convert miles to meters
	 * 
	 * @param mileValue
	 *            value in mile
	 * @return value converted in meters
	 */
	public double convertMilesToMeters(float mileValue) {

		// One mile is 1609.344 m; 2 mi gives 3218.688 m.
		return 1609.344 * mileValue;
	}
	
	/**
	 * Set main display altitude mode
	 * @param altitudeMode Altitude mode constants (see above int constants starting with *_ALTITUDE_MODE
	 */
	public void setAltitudeMode(int altitudeMode) {
		if(poiManager!=null)
		poiManager.setAltitudeMode(altitudeMode);
	}

}
