/*
 * Stand-in for the native library libahgbase (not in the tree), which hands jp.melvoza.game.android.ahg.base.util.CipherUtil
 * its AES key and IV. This one hands out the made-up test values of stubs/native/keys.properties.
 */
#include <jni.h>
#include "standin_keys.h"

static jstring key_string(JNIEnv *env, const char *name) {
    char value[128];
    standin_key(name, value, sizeof value);
    return (*env)->NewStringUTF(env, value);
}

JNIEXPORT jstring JNICALL Java_jp_melvoza_game_android_ahg_base_util_CipherUtil_getCipherKey(JNIEnv *env, jclass cls) {
    return key_string(env, "ahgbase.cipherKey");
}

JNIEXPORT jstring JNICALL Java_jp_melvoza_game_android_ahg_base_util_CipherUtil_getCipherInitializationVector(JNIEnv *env, jclass cls) {
    return key_string(env, "ahgbase.cipherIv");
}

JNIEXPORT jstring JNICALL Java_jp_melvoza_game_android_ahg_base_util_CipherUtil_getDebugCipherKey(JNIEnv *env, jclass cls) {
    return key_string(env, "ahgbase.debugCipherKey");
}

JNIEXPORT jstring JNICALL Java_jp_melvoza_game_android_ahg_base_util_CipherUtil_getDebugCipherInitializationVector(JNIEnv *env, jclass cls) {
    return key_string(env, "ahgbase.debugCipherIv");
}
