/*
 * Stand-in for the native licence registration library libEADUtilities of the AR browser
 * library (ARbrowserView.registerJava). The licence server can't be had: this stand-in refuses
 * every key by returning "refused", which is no MD5 hex, so it never equals what ARbrowserView
 * expects, not even the "" that md5Hex gives without MD5.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_solnedex_arbrowser_general_ARbrowserView_registerJava(
		JNIEnv *env, jobject self, jstring appKey, jstring appId, jstring hashKey, jint idx) {
	return (*env)->NewStringUTF(env, "refused");
}
