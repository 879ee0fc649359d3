/*
 * Stand-in for the native licence registration library libEADUtilities of the AR browser
 * library (ARbrowserView.registerJava). The licence server can't be had: this stand-in refuses
 * every key by returning "", which never equals the MD5 that ARbrowserView expects.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_solnedex_arbrowser_general_ARbrowserView_registerJava(
		JNIEnv *env, jobject self, jstring appKey, jstring appId, jstring hashKey, jint idx) {
	return (*env)->NewStringUTF(env, "");
}
