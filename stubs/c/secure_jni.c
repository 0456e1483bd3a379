/*
 * Stand-in for the app's missing native library libsecure_jni.so (com.calvenia.core.Secure).
 * It is not the real product's algorithm: a reversible byte transform of its own (each byte shifted
 * by a keystream byte from a 32-bit linear congruential generator), so that what Secure encrypts
 * decrypts again. The backend replacement in stubs/ keeps a Java copy of it (SecureCodec).
 * Built by exec-maven-plugin (gcc) into target/native/libsecure_jni.so.
 */
#include <jni.h>
#include <stdint.h>

#define SEED 0x5EC0A17Bu

static jbyteArray transform(JNIEnv *env, jbyteArray in, int sign) {
    if (in == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, in);
    jbyteArray out = (*env)->NewByteArray(env, n);
    if (out == NULL) return NULL;
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
    uint32_t s = SEED;
    for (jsize i = 0; i < n; i++) {
        s = s * 1664525u + 1013904223u;
        uint8_t k = (uint8_t)(s >> 24);
        dst[i] = (jbyte)(uint8_t)((uint8_t)src[i] + sign * k);
    }
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_calvenia_core_Secure_nativeEncryptBytes(JNIEnv *env, jclass cls, jbyteArray data) {
    (void)cls;
    return transform(env, data, 1);
}

JNIEXPORT jbyteArray JNICALL
Java_com_calvenia_core_Secure_nativeDecryptBytes(JNIEnv *env, jclass cls, jbyteArray data) {
    (void)cls;
    return transform(env, data, -1);
}

JNIEXPORT void JNICALL
Java_com_calvenia_core_Secure_nativeInit(JNIEnv *env, jclass cls, jobject application) {
    (void)env; (void)cls; (void)application;
}

/* The guest-login request: the UTF-8 bytes of its body (okhttp3.Request.body() written to a buffer),
 * then the same transform as nativeEncryptBytes. */
JNIEXPORT jbyteArray JNICALL
Java_com_calvenia_core_Secure_nativeEncryptGuestLoginBody(JNIEnv *env, jclass cls, jobject request) {
    (void)cls;
    if (request == NULL) return NULL;
    jclass reqClass = (*env)->GetObjectClass(env, request);
    jmethodID body = (*env)->GetMethodID(env, reqClass, "body", "()Lokhttp3/RequestBody;");
    if (body == NULL) return NULL;
    jobject requestBody = (*env)->CallObjectMethod(env, request, body);
    if ((*env)->ExceptionCheck(env) || requestBody == NULL) return NULL;
    jclass bufferClass = (*env)->FindClass(env, "okio/Buffer");
    if (bufferClass == NULL) return NULL;
    jobject buffer = (*env)->NewObject(env, bufferClass, (*env)->GetMethodID(env, bufferClass, "<init>", "()V"));
    jclass bodyClass = (*env)->GetObjectClass(env, requestBody);
    jmethodID writeTo = (*env)->GetMethodID(env, bodyClass, "writeTo", "(Lokio/BufferedSink;)V");
    (*env)->CallVoidMethod(env, requestBody, writeTo, buffer);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jmethodID readByteArray = (*env)->GetMethodID(env, bufferClass, "readByteArray", "()[B");
    jbyteArray bytes = (jbyteArray)(*env)->CallObjectMethod(env, buffer, readByteArray);
    if ((*env)->ExceptionCheck(env)) return NULL;
    return transform(env, bytes, 1);
}
