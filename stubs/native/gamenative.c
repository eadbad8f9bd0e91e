/*
 * Stand-in for the game's native side (the game's C/C++ code, not rebuilt): one JNI function for
 * each native method of the extensions. Each writes what native received as one line through
 * android.util.Log under the tag "GameNative", reading handles back through the extension's
 * getters as the game does.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *format, ...)
{
    char line[2048];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "GameNative"), (*env)->NewStringUTF(env, line));
}

/* Copies a Java string into out ("null" for null) and returns out. */
static const char *text(JNIEnv *env, jstring s, char *out, size_t size)
{
    if (s == NULL) {
        snprintf(out, size, "null");
        return out;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return out;
}

/* Calls a getter of the extension that takes the handle and returns a string. */
static const char *getString(JNIEnv *env, jobject self, const char *getter, jobject handle, char *out, size_t size)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), getter, "(Ljava/lang/Object;)Ljava/lang/String;");
    return text(env, (jstring)(*env)->CallObjectMethod(env, self, m, handle), out, size);
}

static jint getInt(JNIEnv *env, jobject self, const char *getter, jobject handle)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), getter, "(Ljava/lang/Object;)I");
    return (*env)->CallIntMethod(env, self, m, handle);
}

JNIEXPORT jboolean JNICALL Java_s3eWebView_s3eWebViewLoaded(JNIEnv *env, jobject self, jint handle, jstring url)
{
    char u[1024];
    logLine(env, "s3eWebViewLoaded %d %s", handle, text(env, url, u, sizeof u));
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_s3eWebView_s3eWebViewLoading(JNIEnv *env, jobject self, jint handle, jstring url)
{
    char u[1024];
    logLine(env, "s3eWebViewLoading %d %s", handle, text(env, url, u, sizeof u));
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_s3eWebView_s3eWebViewFailed(JNIEnv *env, jobject self, jint handle, jstring url)
{
    char u[1024];
    logLine(env, "s3eWebViewFailed %d %s", handle, text(env, url, u, sizeof u));
}

JNIEXPORT jboolean JNICALL Java_s3eIME_onKeyEventNative(JNIEnv *env, jobject self, jint keycode, jint press)
{
    logLine(env, "onKeyEventNative %d %d", keycode, press);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_s3eIME_bufferChanged(JNIEnv *env, jobject self)
{
    char b[1024];
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "s3eIMEGetBuffer", "()Ljava/lang/String;");
    logLine(env, "bufferChanged %s", text(env, (jstring)(*env)->CallObjectMethod(env, self, m), b, sizeof b));
}

JNIEXPORT void JNICALL Java_ContackPicker_onContactCallback(JNIEnv *env, jobject self, jint resultCode, jstring phone, jstring name)
{
    char p[256], n[256];
    logLine(env, "onContactCallback %d %s %s", resultCode, text(env, phone, p, sizeof p), text(env, name, n, sizeof n));
}

JNIEXPORT void JNICALL Java_OfferWall_OfferCallback(JNIEnv *env, jobject self, jobject offer)
{
    char name[256], title[256], button[256], terms[256], cost[256], description[256], icon[256], app[256];
    logLine(env, "OfferCallback %s|%s|%s|%s|%s|%s|%s|%s|%d",
            getString(env, self, "offerWall_Offer_getName", offer, name, sizeof name),
            getString(env, self, "offerWall_Offer_getTitle", offer, title, sizeof title),
            getString(env, self, "offerWall_Offer_getButtonText", offer, button, sizeof button),
            getString(env, self, "offerWall_Offer_getTerms", offer, terms, sizeof terms),
            getString(env, self, "offerWall_Offer_getCost", offer, cost, sizeof cost),
            getString(env, self, "offerWall_Offer_getDescription", offer, description, sizeof description),
            getString(env, self, "offerWall_Offer_getIconUrl", offer, icon, sizeof icon),
            getString(env, self, "offerWall_Offer_getAppUrl", offer, app, sizeof app),
            getInt(env, self, "offerWall_Offer_getMoneyAmount", offer));
}

JNIEXPORT void JNICALL Java_OfferWall_TransactionCallback(JNIEnv *env, jobject self, jobject transaction)
{
    char id[256];
    logLine(env, "TransactionCallback %s %d",
            getString(env, self, "offerWall_Transaction_getId", transaction, id, sizeof id),
            getInt(env, self, "offerWall_Transaction_getMoneyAmount", transaction));
}

JNIEXPORT void JNICALL Java_AndroidMarketInfo_onReady(JNIEnv *env, jobject self, jint versionCode)
{
    logLine(env, "onReady %d", versionCode);
}

JNIEXPORT void JNICALL Java_TwitterExt_onPosted(JNIEnv *env, jobject self, jint id)
{
    logLine(env, "onPosted %d", id);
}
