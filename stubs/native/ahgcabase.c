/*
 * Stand-in for the native library libahgcabase (not in the tree), whose setup() hands
 * jp.melvoza.game.android.ahg.util.CipherUtil its AES key and IV as "key,iv". This one hands out the made-up
 * test values of stubs/native/keys.properties.
 */
#include <jni.h>
#include "standin_keys.h"

JNIEXPORT jstring JNICALL Java_jp_melvoza_game_android_ahg_util_CipherUtil_setup(JNIEnv *env, jclass cls) {
    char key[64];
    char iv[64];
    char pair[130];
    standin_key("ahgcabase.key", key, sizeof key);
    standin_key("ahgcabase.iv", iv, sizeof iv);
    snprintf(pair, sizeof pair, "%s,%s", key, iv);
    return (*env)->NewStringUTF(env, pair);
}
