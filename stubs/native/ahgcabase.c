/*
 * Stand-in for the native library libahgcabase, which no registry serves. The app's
 * jp.melvoza.game.android.ahg.util.CipherUtil asks it for the AES key and IV of its local files
 * ("key,iv"); this stand-in hands out the value of the setting FILE_CIPHER_KEY_IV in cabase.properties.
 * Built by tools/android-resources.sh into target/native.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_jp_melvoza_game_android_ahg_util_CipherUtil_setup(JNIEnv *env, jclass clazz) {
    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    jobject loader = (*env)->CallObjectMethod(env, clazz,
            (*env)->GetMethodID(env, classClass, "getClassLoader", "()Ljava/lang/ClassLoader;"));
    jclass localeClass = (*env)->FindClass(env, "java/util/Locale");
    jobject locale = (*env)->CallStaticObjectMethod(env, localeClass,
            (*env)->GetStaticMethodID(env, localeClass, "getDefault", "()Ljava/util/Locale;"));
    jclass bundleClass = (*env)->FindClass(env, "java/util/ResourceBundle");
    jobject bundle = (*env)->CallStaticObjectMethod(env, bundleClass,
            (*env)->GetStaticMethodID(env, bundleClass, "getBundle",
                    "(Ljava/lang/String;Ljava/util/Locale;Ljava/lang/ClassLoader;)Ljava/util/ResourceBundle;"),
            (*env)->NewStringUTF(env, "cabase"), locale, loader);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return (jstring) (*env)->CallObjectMethod(env, bundle,
            (*env)->GetMethodID(env, bundleClass, "getString", "(Ljava/lang/String;)Ljava/lang/String;"),
            (*env)->NewStringUTF(env, "FILE_CIPHER_KEY_IV"));
}
