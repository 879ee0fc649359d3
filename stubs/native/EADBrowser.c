/*
 * Stand-in for the native placement library libEADBrowser of the AR browser library
 * (POIManager.calcUserCoordsAndVarsInSpace and calcPoiRadarPosition). It computes the bearing,
 * great-circle distance and radar point from the arguments; package and key are passed through.
 */
#include <jni.h>
#include <math.h>

#define EARTH_RADIUS_KM 6371.0

static double rad(double deg) {
	return deg * M_PI / 180.0;
}

/* Returns {bearing in degrees 0..360, distance in km, sin(bearing) east, cos(bearing) north}. */
JNIEXPORT jdoubleArray JNICALL Java_com_solnedex_arbrowser_general_POIManager_calcUserCoordsAndVarsInSpace(
		JNIEnv *env, jobject self, jdouble userLat, jdouble userLon, jdouble poiLat, jdouble poiLon,
		jstring packageName, jstring key, jstring md5) {
	double p1 = rad(userLat), p2 = rad(poiLat), dl = rad(poiLon - userLon);
	double b = atan2(sin(dl) * cos(p2), cos(p1) * sin(p2) - sin(p1) * cos(p2) * cos(dl));
	double h = pow(sin((p2 - p1) / 2), 2) + cos(p1) * cos(p2) * pow(sin(dl / 2), 2);
	double out[4];
	out[0] = fmod(b * 180.0 / M_PI + 360.0, 360.0);
	out[1] = 2 * EARTH_RADIUS_KM * asin(sqrt(fmin(1.0, h)));
	out[2] = sin(b);
	out[3] = cos(b);
	jdoubleArray result = (*env)->NewDoubleArray(env, 4);
	if (result != NULL)
		(*env)->SetDoubleArrayRegion(env, result, 0, 4, out);
	return result;
}

/*
 * Returns the radar dot {x, y} in px from the radar centre, x east and y north: along the
 * direction (offsetX, offsetY), at radiusPx * (distance - minDist) / (maxDist - minDist), so the
 * nearest POI sits at the centre and the farthest on the rim; equal distances sit on the rim.
 */
JNIEXPORT jfloatArray JNICALL Java_com_solnedex_arbrowser_general_POIManager_calcPoiRadarPosition(
		JNIEnv *env, jobject self, jdouble maxDist, jdouble minDist, jdouble radiusPx, jdouble distance,
		jdouble offsetX, jdouble offsetY) {
	double f = maxDist > minDist ? (distance - minDist) / (maxDist - minDist) : 1.0;
	double len = hypot(offsetX, offsetY);
	float out[2] = { 0, 0 };
	f = fmax(0.0, fmin(1.0, f));
	if (len > 0) {
		out[0] = (float) (radiusPx * f * offsetX / len);
		out[1] = (float) (radiusPx * f * offsetY / len);
	}
	jfloatArray result = (*env)->NewFloatArray(env, 2);
	if (result != NULL)
		(*env)->SetFloatArrayRegion(env, result, 0, 2, out);
	return result;
}
