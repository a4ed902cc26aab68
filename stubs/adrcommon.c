/*
 * Stand-in for libadrcommon, the native library NativeCall loads (not in the first commit).
 * getHttpServerPath returns the path the stand-in account server serves its pages under; the
 * build passes it in from the pom's adrcommon.http.path setting.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_sellalor_common_NativeCall_getHttpServerPath(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, HTTP_SERVER_PATH);
}
