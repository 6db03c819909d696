/* Stand-in for the ReactNativeInk C++ engine library: exports its JNI functions, does no engine work. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define FN(cls, name) JNICALL Java_inv_futuresolutions_ink_##cls##_##name

/* Kept from nativeBootstrap. */
static jobject boot_assets;
static char boot_files_dir[4096], boot_stamp[256];

/* Kept from nativeProvide: the last reply the host handed back, also logged (tag ReactNativeInk). */
static char provided_path[4096];
static jint provided_width, provided_height;
static jint provided_first_pixel; /* its first four bytes in order, 0 when no pixels */

/* A log line under the tag ReactNativeInk. */
static void say(JNIEnv *env, const char *msg) {
  jclass log = (*env)->FindClass(env, "android/util/Log");
  jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
  (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "ReactNativeInk"), (*env)->NewStringUTF(env, msg));
}

static void keep(JNIEnv *env, jstring s, char *out, size_t cap) {
  const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
  out[0] = 0;
  if (c) {
    strncat(out, c, cap - 1);
    (*env)->ReleaseStringUTFChars(env, s, c);
  }
}

/* InkEngineResources (object, @JvmStatic) */
JNIEXPORT void FN(InkEngineResources, nativeBootstrap)(JNIEnv *env, jclass c, jobject assets, jstring filesDir, jstring stamp) {
  if (boot_assets) (*env)->DeleteGlobalRef(env, boot_assets);
  boot_assets = assets ? (*env)->NewGlobalRef(env, assets) : NULL;
  keep(env, filesDir, boot_files_dir, sizeof boot_files_dir);
  keep(env, stamp, boot_stamp, sizeof boot_stamp);
}
JNIEXPORT void FN(InkEngineResources, nativePrewarmAssets)(JNIEnv *env, jclass c) {}
JNIEXPORT void FN(InkEngineResources, nativeSetCmCalibration)(JNIEnv *env, jclass c, jdouble cssPxPerCm) {}

/* InkEngineEvents, InkThumbnailCache (objects, @JvmStatic) */
JNIEXPORT void FN(InkEngineEvents, nativeInstallEngineEventSink)(JNIEnv *env, jclass c) {}
JNIEXPORT void FN(InkThumbnailCache, nativeInstallThumbnailBridge)(JNIEnv *env, jclass c) {}

/* InkHostImages (object, @JvmStatic) */
JNIEXPORT void FN(InkHostImages, nativeInstall)(JNIEnv *env, jclass c) {}
JNIEXPORT void FN(InkHostImages, nativeProvide)(JNIEnv *env, jclass c, jstring path, jint width, jint height, jobject rgba) {
  const unsigned char *p = rgba ? (*env)->GetDirectBufferAddress(env, rgba) : NULL;
  keep(env, path, provided_path, sizeof provided_path);
  provided_width = width;
  provided_height = height;
  provided_first_pixel = p && (*env)->GetDirectBufferCapacity(env, rgba) >= 4
      ? (jint)((unsigned)p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3]) : 0;
  char msg[4200];
  snprintf(msg, sizeof msg, "provide %s %dx%d first=%08x", provided_path, width, height, (unsigned)provided_first_pixel);
  say(env, msg);
}

/* InkSurface (class members) */
JNIEXPORT void FN(InkSurface, nativeSetSurface)(JNIEnv *env, jobject o, jobject surface, jint w, jint h) {
  jboolean valid = surface && (*env)->CallBooleanMethod(env, surface,
      (*env)->GetMethodID(env, (*env)->GetObjectClass(env, surface), "isValid", "()Z"));
  char msg[64];
  snprintf(msg, sizeof msg, "surface %dx%d %s", w, h, valid ? "valid" : "not valid");
  say(env, msg);
}
JNIEXPORT void FN(InkSurface, nativeClearSurface)(JNIEnv *env, jobject o) { say(env, "surface cleared"); }
JNIEXPORT jlong FN(InkSurface, nativeInputEventCount)(JNIEnv *env, jobject o) { return 0; }
JNIEXPORT jboolean FN(InkSurface, nativeInputPointerDown)(JNIEnv *env, jobject o) { return JNI_FALSE; }
JNIEXPORT jboolean FN(InkSurface, nativeReattachInput)(JNIEnv *env, jobject o) { return JNI_FALSE; }
JNIEXPORT jobject FN(InkSurface, nativeGetReceiverInputToken)(JNIEnv *env, jobject o) { return NULL; }
JNIEXPORT void FN(InkSurface, nativeHostPointer)(JNIEnv *env, jobject o, jint id, jfloat x, jfloat y,
                                                 jfloat pressure, jint type, jint kind, jdouble timeSec) {}

/* InkGestureHandler (class members): no recognizer, no fling */
JNIEXPORT jlong FN(InkGestureHandler, nativeFlingCreate)(JNIEnv *env, jobject o, jfloat velocityDps) { return 0; }
JNIEXPORT void FN(InkGestureHandler, nativeFlingDestroy)(JNIEnv *env, jobject o, jlong h) {}
JNIEXPORT jfloat FN(InkGestureHandler, nativeFlingOffset)(JNIEnv *env, jobject o, jlong h, jdouble s) { return 0; }
JNIEXPORT jlong FN(InkGestureHandler, nativeCreate)(JNIEnv *env, jobject o, jfloat density) { return 0; }
JNIEXPORT void FN(InkGestureHandler, nativeDestroy)(JNIEnv *env, jobject o, jlong h) {}
JNIEXPORT void FN(InkGestureHandler, nativePump)(JNIEnv *env, jobject o, jlong h) {}
JNIEXPORT void FN(InkGestureHandler, nativeOnPointer)(JNIEnv *env, jobject o, jlong h, jint id, jfloat x, jfloat y,
                                                      jfloat pressure, jdouble t, jint phase, jint kind) {}
