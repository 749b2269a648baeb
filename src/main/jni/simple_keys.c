/*
 * libsimpleKeys: the native key that VfsRepo and MakeTEA read through getNativeKey().
 * The key lives in no file: it is read from the environment variable SIMPLIFIER_NATIVE_KEY,
 * and getNativeKey() returns null when that is unset.
 */
#include <jni.h>
#include <stdlib.h>

static jstring nativeKey(JNIEnv *env) {
    const char *key = getenv("SIMPLIFIER_NATIVE_KEY");
    return key == NULL ? NULL : (*env)->NewStringUTF(env, key);
}

JNIEXPORT jstring JNICALL
Java_com_rentaVel_customLauncher_security_tea_MakeTEA_getNativeKey(JNIEnv *env, jclass cls) {
    return nativeKey(env);
}

JNIEXPORT jstring JNICALL
Java_com_rentaVel_customLauncher_data_vfs_VfsRepo_getNativeKey(JNIEnv *env, jclass cls) {
    return nativeKey(env);
}
