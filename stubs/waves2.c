/*
 * Stand-in for the game's engine and renderer (libwaves2), which is not here. Each native method
 * that the Java side calls logs its name and arguments through android.util.Log under the tag
 * "waves2", as the engine logs on a device. It draws nothing and holds no game; it keeps only what
 * Java reads back: whether all levels are purchased (a new engine, ninit, starts with nothing
 * purchased, and the store's restore tells it again) and the device's language.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static int g_allLevelsPurchased = 0;

static void logd(JNIEnv *env, const char *format, ...)
{
    char text[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "waves2");
    jstring msg = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, log, d, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* the touch object's identity, so that a log tells the fingers apart */
static int identity(JNIEnv *env, jobject object)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID hash = (*env)->GetStaticMethodID(env, system, "identityHashCode", "(Ljava/lang/Object;)I");
    int id = (*env)->CallStaticIntMethod(env, system, hash, object);
    (*env)->DeleteLocalRef(env, system);
    return id;
}

static void logString(JNIEnv *env, const char *name, jstring value)
{
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    logd(env, "%s %s", name, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

#define ENGINE(name) Java_com_nornelor_ecrevolt_ECMainWindow_##name
#define ACTIVITY(name) Java_com_nornelor_ecrevolt_ECMainActivity_##name
#define PROJECT(name) Java_com_nornelor_ecrevolt_ECGameProject_##name

JNIEXPORT void JNICALL ENGINE(ninit)(JNIEnv *env, jclass cls)
{
    g_allLevelsPurchased = 0;
    logd(env, "ninit");
}

#define TOUCH(name) \
    JNIEXPORT void JNICALL ENGINE(name)(JNIEnv *env, jclass cls, jint x, jint y, jobject touch) \
    { \
        logd(env, #name " %d %d %08x", x, y, identity(env, touch)); \
    }
TOUCH(ntouchBegin)
TOUCH(ntouchMoved)
TOUCH(ntouchEnded)
TOUCH(ntouchCancel)

#define CALL(prefix, name) \
    JNIEXPORT void JNICALL prefix(name)(JNIEnv *env, jclass cls) \
    { \
        logd(env, #name); \
    }
CALL(ENGINE, nrender)
CALL(ENGINE, nupdate)
CALL(ENGINE, npause)
CALL(ENGINE, nresume)
CALL(ENGINE, nreloadopenglresource)
CALL(ENGINE, ndestroy)
CALL(ACTIVITY, nRateIt)
CALL(ACTIVITY, nRemindLater)
CALL(PROJECT, nWallpaperSaving)
CALL(PROJECT, nWallpaperSaved)
CALL(PROJECT, nWallpaperMemoryWarning)
CALL(PROJECT, nWallpaperSavingError)

JNIEXPORT void JNICALL ENGINE(nresize)(JNIEnv *env, jclass cls, jint w, jint h)
{
    logd(env, "nresize %d %d", w, h);
}

JNIEXPORT void JNICALL ENGINE(nsurfaceCreated)(JNIEnv *env, jclass cls, jint w, jint h, jstring path, jint hd)
{
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    logd(env, "nsurfaceCreated %d %d %s %d", w, h, chars, hd);
    (*env)->ReleaseStringUTFChars(env, path, chars);
}

JNIEXPORT void JNICALL ENGINE(nVersionString)(JNIEnv *env, jclass cls, jstring version)
{
    logString(env, "nVersionString", version);
}

JNIEXPORT jboolean JNICALL ENGINE(nMaliGPU)(JNIEnv *env, jclass cls, jint support)
{
    logd(env, "nMaliGPU %d", support);
    return support != 0;
}

JNIEXPORT jboolean JNICALL ENGINE(nisAllLevelsPurchased)(JNIEnv *env, jclass cls)
{
    logd(env, "nisAllLevelsPurchased %d", g_allLevelsPurchased);
    return g_allLevelsPurchased != 0;
}

JNIEXPORT jboolean JNICALL ACTIVITY(nPurchaseFailed)(JNIEnv *env, jclass cls)
{
    logd(env, "nPurchaseFailed");
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL ACTIVITY(nPurchaseSuccessfull)(JNIEnv *env, jclass cls)
{
    g_allLevelsPurchased = 1;
    logd(env, "nPurchaseSuccessfull");
    return JNI_TRUE;
}

/* the device's language, in the order of the dialogs' arrays: en, fr, de, it, es, pt; 0 for others */
JNIEXPORT jint JNICALL ACTIVITY(nCurrentLanguage)(JNIEnv *env, jclass cls)
{
    static const char *languages[] = { "en", "fr", "de", "it", "es", "pt" };
    jclass localeClass = (*env)->FindClass(env, "java/util/Locale");
    jmethodID getDefault = (*env)->GetStaticMethodID(env, localeClass, "getDefault", "()Ljava/util/Locale;");
    jmethodID getLanguage = (*env)->GetMethodID(env, localeClass, "getLanguage", "()Ljava/lang/String;");
    jobject locale = (*env)->CallStaticObjectMethod(env, localeClass, getDefault);
    jstring language = (jstring) (*env)->CallObjectMethod(env, locale, getLanguage);
    const char *chars = (*env)->GetStringUTFChars(env, language, NULL);
    int index = 0;
    for (int i = 0; i < 6; i++) {
        if (strcmp(chars, languages[i]) == 0) {
            index = i;
        }
    }
    logd(env, "nCurrentLanguage %s %d", chars, index);
    (*env)->ReleaseStringUTFChars(env, language, chars);
    return index;
}
