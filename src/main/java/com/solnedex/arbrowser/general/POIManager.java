package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.TypedValue;

import java.util.ArrayList;

import util.AngleUtil;

/**
 * Manages the POIs, their positions in space relative to the user and their radar points.
 */
class POIManager {
   static {
      // Loads the native library before any instance exists, because calcUserCoordsAndVarsInSpace
      // and calcPoiRadarPosition are native and would fail with UnsatisfiedLinkError without it.
      System.loadLibrary("EADBrowser");
   }

   /** The standard mode, the poi's altitude is taken into account. */
   private static int MODE_STANDARD_ALTITUDE = 100;

   /**
    * The degrees mode, the poi's degrees altitude, clamped to -45..45, is used directly.
    */
   private static int MODE_DEGREES = 101;

   /**
    * pois, radarPoints and poiIds are parallel lists. Entry i of each refers to the same POI,
    * which removePoi relies on when it removes one index from all three.
    */
   private ArrayList<POI> pois;
   private ArrayList<PoiItem> radarPoints;
   private boolean initialized;
   private Location location = null;
   private Context context;
   private double maxDistance = 0;
   private double minDistance = 0;
   private double distanceRange = 0;
   /**
    * Keeps the largest absolute height difference seen since construction. It is never reset here,
    * so it only grows across refreshes.
    */
   private double maxAbsOffset = 0;
   private ArrayList<Integer> poiIds;
   private int radarRadiusPx;
   private int mode = MODE_STANDARD_ALTITUDE;
   private float scale = 1;

   private boolean refreshNeeded = false;
   private int selectedIndex = 0;
   private boolean radarVisible = false;
   private boolean labelsVisible = false;
   private boolean rebuildNeeded = false;
   /**
    * A reusable one-element buffer for glDeleteTextures, which takes an array of texture names.
    */
   private int[] textureIds = new int[1];

   /**
    * Constructor.
    * 
    * @param c
    *           The context, commonly the parent activity.
    */
   public POIManager(Context c) {
      this.context = c;
      // Default radar radius is 50 dp, rounded to whole pixels.
      this.radarRadiusPx = (int) dpToPx(50);

      pois = new ArrayList<POI>();
      radarPoints = new ArrayList<PoiItem>();
      poiIds = new ArrayList<Integer>();
   }

   /**
    * Adds a poi.
    * 
    * @param p
    *           The POI
    * @return the id given to the poi.
    */
   public final synchronized int addPoi(POI p) {
      // nextFreeId also records the id in poiIds, keeping poiIds aligned with pois.
      int newId = nextFreeId();
      p.setPoiId(newId);
      pois.add(p);
      setRefreshNeeded(true);
      return newId;
   }

   /**
    * Adds a poi with a concrete id.
    * 
    * @param p
    *           The POI.
    * @param id
    *           The ID of the poi.
    * @return <code>false</code> if the id is already in use.
    */
   public final synchronized boolean addPoiWithId(POI p, int id) {
      // check matching id
      boolean alreadyExists = false;
      // Linear scan; returns false on a duplicate id and leaves the POI untouched.
      for (int i = 0; i < poiIds.size(); i++) {
         if (poiIds.get(i) == id) {
            alreadyExists = true;
            break;
         }
      }

      if (!alreadyExists) {
         poiIds.add(id);
         p.setPoiId(id);
         pois.add(p);
         setRefreshNeeded(true);
         return true;
      }

      return false;
   }

   /**
    * Removes a poi by id.
    * 
    * @param id
    *           The id of the poi
    * @return <code>true</code> if the given id was found and the poi has been removed.
    *         <code>false</code> if the id is not found among the poi's.
    */
   public final synchronized boolean removePoi(int id) {
      boolean idFound = false;

      int index = 0;
      if (!poiIds.isEmpty()) {
         for (index = 0; index < poiIds.size(); index++) {
            if (poiIds.get(index) == id) {
               idFound = true;
               break;
            }
         }
      }

      // remove:
      if (idFound) {
         // delete texture too
         textureIds[0] = pois.get(index).renderIndex;
         // Deletes the GL texture bound to this POI. It must run on the thread that owns the GL
         // context.
         GLES20.glDeleteTextures(1, textureIds, 0);

         // remove from collections
         pois.remove(index);
         // loadPois builds radarPoints, so a POI added since then has no entry yet.
         if (index < radarPoints.size())
            radarPoints.remove(index);
         poiIds.remove(index);
         setRadarVisible(true);
         setLabelsVisible(true);
         return true;
      }

      return false;
   }

   /**
    * Direct access to POIs.
    * 
    * @return all pois.
    */
   public final synchronized ArrayList<POI> getPois() {
      // Returns the live list, not a copy, so callers see and can change internal state.
      return pois;
   }

   /**
    * Direct access to the radar coordinates of the POI's.
    * 
    * @return the radar positions of the points.
    */
   public final synchronized ArrayList<PoiItem> getRadarPoints() {
      return radarPoints;
   }

   /**
    * Recalculates the positions and radar points of all POIs for the current location.
    */
   public final synchronized void loadPois() {
      // Does nothing without a location, and the refresh flag stays set.
      if (location != null) {
         // Rebuilt from scratch so radarPoints keeps the same order and size as pois.
         radarPoints.clear();

         // update all pois
         for (int i = 0, l = pois.size(); i < l; i++) {
            updatePoi(i);
         }
         
         // Cleared only after every POI has reloaded its texture in the loop above.
         this.rebuildNeeded = false; 
         // Order matters. updatePoi fills distance and offsets, updatePoiMatrices derives min/max
         // from them, and buildRadarPoints needs that min/max.
         updatePoiMatrices();
         buildRadarPoints();
         setRefreshNeeded(false);
         setLabelsVisible(true);
      }
   }

   private synchronized void updatePoi(int idx) {
      POI p = pois.get(idx);
      if (p == null)
         return;

      // renderIndex -1 means no texture yet. A requested rebuild reloads every POI.
      if (p.renderIndex == -1 || rebuildNeeded) {
         // Source priority is resource id, then bitmap, then URL. If the URL load returns null,
         // renderIndex stays as it was and the load is retried on the next refresh.
         if (p.getIconRes() != 0) {
            // load texture - by resource
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), p.getIconRes());
            p.setIconBitmap(icon);
            p.renderIndex = AngleUtil.prepareTextureBinding(p.getIconBitmap());
         } else if (p.getIconBitmap() != null) {
            // load texture - by bitmap
            p.renderIndex = AngleUtil.prepareTextureBinding(p.getIconBitmap());
         } else if (p.getIconUrl() != null) {
            // load texture - by url
            Bitmap icon = AngleUtil.loadBitmap(p.getIconUrl());
            if (icon != null) {
               p.renderIndex = AngleUtil.prepareTextureBinding(icon);
               pois.get(idx).setIconBitmap(icon);
            }
         }
      }
      // load the label logo bitmap
      if (p.getPoiLabelProperty() != null && p.getPoiLabelProperty().getLabelLogoResource() != 0 && p.getPoiLabelProperty().getLabellogoBitmap() == null){
      p.getPoiLabelProperty().setLabellogoBitmap(
            BitmapFactory.decodeResource(context.getResources(), p.getPoiLabelProperty().getLabelLogoResource()));
      }
      
      // These values are only passed through to the native calculation below.
      String packageCharsXor = "" + context.getPackageName() + ARbrowserView.extractKeyChars(ARbrowserView.hashKey)
            + context.getPackageName();

      String md5 = ARbrowserView.md5Hex(packageCharsXor);
      String packageName = this.context.getPackageName();
      String keyHash = ARbrowserView.hashKey;

      // Matrix location calculation
      double[] result = calcUserCoordsAndVarsInSpace(location.getLatitude(), location.getLongitude(), p.getLatitude(),
            p.getLongitude(), packageName, keyHash, md5);

      // Normalizes the bearing to 0..360; for example -30 becomes 330.
      p.bearing = (result[0] + 360) % 360;
      p.distanceFromUser = result[1];
      p.offsetX = (float) result[2];
      p.offsetY = (float) result[3];

      // In degrees mode an angle of exactly 0 leaves screenX and iconSize at their previous
      // values.
      if (mode == MODE_DEGREES) {
         float angle = (float) p.getDegreesAltitude();

         if (angle != 0) {
            if (angle > 45) {
               angle = 45;
            } else if (angle < -45) {
               angle = -45;
            }
            p.screenX = angle;
            // iconSize holds the sine of the tilt, for example sin(45°) ≈ 0.707, and later scales
            // the z translation.
            p.iconSize = (float) Math.sin(Math.toRadians(angle));
         }
      }
   }

   private synchronized void updatePoiMatrices() {
      // min,max
      if (!pois.isEmpty()) {
         maxDistance = pois.get(0).distanceFromUser;
         minDistance = pois.get(0).distanceFromUser;

         double userAltitude = location.getAltitude();
         for (int i = 0, l = pois.size(); i < l; i++) {
            if (pois.get(i).distanceFromUser >= maxDistance)
               maxDistance = pois.get(i).distanceFromUser;
            if (pois.get(i).distanceFromUser < minDistance)
               minDistance = pois.get(i).distanceFromUser;

            if (mode == MODE_STANDARD_ALTITUDE) {
               // screenY is the POI's height above the user in location altitude units, and is
               // only used in standard mode.
               pois.get(i).screenY = pois.get(i).getStandartAltitude() - userAltitude;
               if (maxAbsOffset < Math.abs(pois.get(i).screenY))
                  maxAbsOffset = Math.abs(pois.get(i).screenY);
            }
         }
      }

      // The factor 1000 rescales distance; for example distances 0.2 and 1.2 give a range of 1000.
      // When there are no POIs, the previous min/max are reused.
      distanceRange = (maxDistance - minDistance) * 1000;

      double distanceFactor = 0;
      if (distanceRange != 0)
         distanceFactor = 15.0 / distanceRange;
      
      double altitudeDegreesFactor = 0;
      if (maxAbsOffset != 0)
         altitudeDegreesFactor = 90 / (2.0 * maxAbsOffset);

      for (int i = 0, l = pois.size(); i < l; i++) {
         double h = 0;

         h = (pois.get(i).distanceFromUser - minDistance) * 1000;
         h *= distanceFactor;

         if (mode == MODE_STANDARD_ALTITUDE) {
            double altitudeDegrees = pois.get(i).screenY * altitudeDegreesFactor;
            pois.get(i).screenX = altitudeDegrees;
            pois.get(i).iconSize = (float) Math.sin(Math.toRadians(altitudeDegrees));
         }

         Matrix.setIdentityM(pois.get(i).modelMatrix, 0);

         // The nearest POI sits at radius 7 and the farthest at 22, so depth order follows
         // distance.
         Matrix.translateM(pois.get(i).modelMatrix, 0, (float) (pois.get(i).offsetX * (7 + h)),
               (float) (pois.get(i).offsetY * (7 + h)), (float) ((h + 7) * pois.get(i).iconSize));

         // Rotations apply in this order: stand the icon upright, face it along the bearing, then
         // tilt it by the altitude angle. Reordering changes the result.
         Matrix.rotateM(pois.get(i).modelMatrix, 0, 90, 1, 0, 0);
         Matrix.rotateM(pois.get(i).modelMatrix, 0, (float) -pois.get(i).bearing, 0, 1, 0);
         Matrix.rotateM(pois.get(i).modelMatrix, 0, (float) pois.get(i).screenX, 1, 0, 0);

         // Default scale is 1
         if (scale != 1) {
            Matrix.scaleM(pois.get(i).modelMatrix, 0, scale, scale, scale);
         }
      }
   }

   private synchronized void buildRadarPoints() {
      for (int i = 0, l = pois.size(); i < l; i++) {
         // One radar point per POI in pois order, including POIs whose texture failed to load.
         PoiItem point = new PoiItem();

         float[] result = calcPoiRadarPosition(maxDistance, minDistance, radarRadiusPx, pois.get(i).distanceFromUser,
               pois.get(i).offsetX, pois.get(i).offsetY);

         point.x = result[0];
         point.y = result[1];

         radarPoints.add(point);
      }

      setRadarVisible(true);
   }

   public final synchronized void setMyLocation(Location l) {
      // Only flags a refresh. Positions are recalculated when loadPois is called.
      location = l;
      setRefreshNeeded(true);
   }

   public final synchronized Location getLocation() {
      return location;
   }

   public final synchronized ArrayList<POI> getPoiList() {
      return pois;
   }

   public final synchronized POI getPoi(int idx) {
      // Returns null for any out-of-range index instead of throwing.
      if ((idx < 0) || idx >= pois.size() || pois.isEmpty())
         return null;

      return pois.get(idx);
   }

   public final synchronized POI getPoiById(int poiId) {
      int index = indexOfPoi(poiId);

      if (index != -1) {
         return pois.get(index);
      }

      return null;
   }

   /**
    * Returns the index of the given poiId.
    * 
    * @param poiId
    *           The poiId.
    * @return The index of the poi which matches the given poiId, or -1.
    */
   private synchronized int indexOfPoi(int poiId) {
      int index = -1;

      if (!pois.isEmpty()) {
         for (int i = 0; i < pois.size(); i++) {
            if (pois.get(i).poiId == poiId) {
               index = i;
               break;
            }
         }
      }
      return index;
   }

   public final synchronized boolean isReloadRequested() {
      return refreshNeeded;
   }

   private synchronized boolean setRefreshNeeded(boolean refreshNeeded) {
      this.refreshNeeded = refreshNeeded;
      return refreshNeeded;
   }

   public final synchronized void setRadarRadius(int dp) {
      this.radarRadiusPx = (int) dpToPx(dp);
   }

   public final synchronized void removeAllPois() {
      // delete textures:
      if (!pois.isEmpty()) {
         for (int i = 0, l = pois.size(); i < l; i++) {
            textureIds[0] = pois.get(i).renderIndex;
            GLES20.glDeleteTextures(1, textureIds, 0);
         }
      }

      pois.clear();
      radarPoints.clear();
      poiIds.clear();
      setRadarVisible(true);
      setLabelsVisible(true);
   }

   /**
    * Returns the current initialized state.
    * 
    * @return the initialized flag.
    */
   public final synchronized boolean isInitialized() {
      return initialized;
   }

   /**
    * Sets the initialized state of the POI's.
    * 
    * @param initialized
    *           the new initialized flag.
    */
   public final synchronized void setPoiSelected(boolean initialized) {
      this.initialized = initialized;
   }

   public final synchronized int getSelectedIndex() {
      return selectedIndex;
   }

   public final synchronized void setSelectedPoi(int selectedIndex) {
      this.selectedIndex = selectedIndex;
   }

   public final void setPoiSize(float scale) {
      this.scale = scale;
   }

   /**
    * Returns the radar visibility flag.
    * 
    * @return the radar visibility flag.
    */
   public final synchronized boolean isRadarVisible() {
      return radarVisible;
   }

   /**
    * Sets the radar visibility flag.
    * 
    * @param radarVisible
    *           the new radar visibility flag.
    */
   public final synchronized void setRadarVisible(boolean radarVisible) {
      this.radarVisible = radarVisible;
   }

   /**
    * Returns the labels visibility flag.
    * 
    * @return the labels visibility flag.
    */
   public final synchronized boolean hasNewPois() {
      return labelsVisible;
   }

   /**
    * Sets the labels visibility flag.
    * 
    * @param labelsVisible
    *           the new labels visibility flag.
    */
   public final synchronized void setLabelsVisible(boolean labelsVisible) {
      this.labelsVisible = labelsVisible;
   }
   
   /**
    * With true, makes the next refresh reload the textures of all POIs; false cancels that.
    */
   public final synchronized void requestRebuild(boolean rebuild){
      // loadPois clears it.
      rebuildNeeded = rebuild;
   }

   public final synchronized void setAltitudeMode(int mode) {
      // Unknown mode values are ignored and the current mode is kept.
      if (mode == MODE_STANDARD_ALTITUDE || mode == MODE_DEGREES) {
         this.mode = mode;
      }
   }

   /**
    * Returns the smallest non-negative id not in poiIds. For example, ids [0, 1, 3] give 2. The
    * scan restarts after each hit, so the cost is quadratic in the number of ids.
    */
   private synchronized int nextFreeId() {
      int newId = 0;
      for (int i = 0; i < poiIds.size(); i++) {
         if (newId == poiIds.get(i)) {
            newId++;
            // restart the scan from the first id
            i = -1;
         }
      }
      poiIds.add(newId);
      return newId;
   }

   private float dpToPx(float dpVal) {
      // Rounded to whole pixels using the display density.
      return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources()
            .getDisplayMetrics()));
   }

   /**
    * Calculates the poi's position relative to the user in a native method.
    * 
    * @param locLatitude
    *           the location latitude.
    * @param locLongitude
    *           the location longitude.
    * @param poiLatitude
    *           The WGS84 latitude.
    * @param poiLongitude
    *           The WGS84 longitude.
    * @param packageName
    *           The packageName.
    * @param key
    *           The key
    * @param md5
    *           some salt
    * @return the poi's bearing, the distance and x,y values for the camera perspective.
    */
   private native double[] calcUserCoordsAndVarsInSpace(double locLatitude, double locLongitude,
                                                          double poiLatitude, double poiLongitude, String packageName, String key,
                                                          String md5);
   
   /**
    * Calculates the radar values for the given parameters in an native method.
    * @param maxDistance the largest distance in the POI list.
    * @param minDistance the smallest distance in the POI list.
    * @param radarRadiusPx the radar radius in pixels.
    * @param distanceFromUser the poi's distance from the user.
    * @param offsetX the poi's offsetX
    * @param offsetY the poi's offsetY
    * @return the x and y position on the radar.
    */
   private native float[] calcPoiRadarPosition(double maxDistance, double minDistance, double radarRadiusPx, double distanceFromUser, double offsetX, double offsetY);

   /**
    * Reflects pois only, not whether the radar points have been built.
    */
   protected final synchronized boolean isEmpty() {
      return pois.isEmpty();
   }
}
