/*
 * Stands in for the PKI SDK's native library BelrerixJCrypto (loaded by net.belrerix.pki.Util.loadJNI)
 * and for the two natives of crypto.android.err.InnerDeviceError, whose own library
 * BelrerixJDeviceInnerError can't be had either. JNI_OnLoad registers only the native methods that
 * the app's jobs reach; each is a trampoline to the static Java method of the same name in
 * standin.pkinative (an instance method passes its object first), where the work is done. Natives
 * not listed here stay unregistered and throw UnsatisfiedLinkError.
 */
#include <jni.h>
#include <stdio.h>

enum {
    HASH_NEW, HASH_FREE, HASH_UPDATE, HASH_DIGEST, HASH_LEN,
    UTIL_SETENV, ERR_CODE, ERR_CLEAR,
    DEVICE_NEWPK, PK_FREE, PK_EXPORT, PK_BITS, PK_ALGO, PK_DECODE_RSA,
    COUNT
};

static jclass K[COUNT];
static jmethodID M[COUNT];
#define S(n) K[n], M[n]

static jlong hash_new(JNIEnv *e, jclass c, jint a) { return (*e)->CallStaticLongMethod(e, S(HASH_NEW), a); }
static void hash_free(JNIEnv *e, jclass c, jlong h) { (*e)->CallStaticVoidMethod(e, S(HASH_FREE), h); }
static void hash_update(JNIEnv *e, jclass c, jlong h, jbyteArray d, jint p, jint l) { (*e)->CallStaticVoidMethod(e, S(HASH_UPDATE), h, d, p, l); }
static jobject hash_digest(JNIEnv *e, jclass c, jlong h) { return (*e)->CallStaticObjectMethod(e, S(HASH_DIGEST), h); }
static jint hash_len(JNIEnv *e, jclass c, jlong h) { return (*e)->CallStaticIntMethod(e, S(HASH_LEN), h); }
static void util_setenv(JNIEnv *e, jclass c, jbyteArray n, jbyteArray v) { (*e)->CallStaticVoidMethod(e, S(UTIL_SETENV), n, v); }
static jlong device_newpk(JNIEnv *e, jclass c, jbyteArray d) { return (*e)->CallStaticLongMethod(e, S(DEVICE_NEWPK), d); }
static void pk_free(JNIEnv *e, jclass c, jlong h) { (*e)->CallStaticVoidMethod(e, S(PK_FREE), h); }
static jobject pk_export(JNIEnv *e, jclass c, jlong h) { return (*e)->CallStaticObjectMethod(e, S(PK_EXPORT), h); }
static jint pk_bits(JNIEnv *e, jclass c, jlong h) { return (*e)->CallStaticIntMethod(e, S(PK_BITS), h); }
static jint pk_algo(JNIEnv *e, jclass c, jlong h) { return (*e)->CallStaticIntMethod(e, S(PK_ALGO), h); }
static void pk_decode_rsa(JNIEnv *e, jobject self, jbyteArray d) { (*e)->CallStaticVoidMethod(e, S(PK_DECODE_RSA), self, d); }
static jint err_code(JNIEnv *e, jclass c, jint h) { return (*e)->CallStaticIntMethod(e, S(ERR_CODE), h); }
static void err_clear(JNIEnv *e, jclass c, jint h) { (*e)->CallStaticVoidMethod(e, S(ERR_CLEAR), h); }

/* owner class, method, signature, 1 for an instance method, stand-in class, trampoline */
static const struct { const char *owner, *name, *sig; int inst; const char *impl; void *fn; } T[COUNT] = {
    [HASH_NEW] = {"net/belrerix/pki/Hash", "newHash", "(I)J", 0, "HashNatives", hash_new},
    [HASH_FREE] = {"net/belrerix/pki/Hash", "freeHash", "(J)V", 0, "HashNatives", hash_free},
    [HASH_UPDATE] = {"net/belrerix/pki/Hash", "update", "(J[BII)V", 0, "HashNatives", hash_update},
    [HASH_DIGEST] = {"net/belrerix/pki/Hash", "digest", "(J)[B", 0, "HashNatives", hash_digest},
    [HASH_LEN] = {"net/belrerix/pki/Hash", "getHashLen", "(J)I", 0, "HashNatives", hash_len},
    [DEVICE_NEWPK] = {"net/belrerix/pki/Device", "newPublicKey", "([B)J", 0, "PublicKeyNatives", device_newpk},
    [PK_FREE] = {"net/belrerix/pki/PublicKey", "freePublicKey", "(J)V", 0, "PublicKeyNatives", pk_free},
    [PK_EXPORT] = {"net/belrerix/pki/PublicKey", "export", "(J)[B", 0, "PublicKeyNatives", pk_export},
    [PK_BITS] = {"net/belrerix/pki/PublicKey", "getPublicKeyBits", "(J)I", 0, "PublicKeyNatives", pk_bits},
    [PK_ALGO] = {"net/belrerix/pki/PublicKey", "getPublicKeyAlgo", "(J)I", 0, "PublicKeyNatives", pk_algo},
    [PK_DECODE_RSA] = {"net/belrerix/pki/PublicKey", "decodeRSAPublicKey", "([B)V", 1, "PublicKeyNatives", pk_decode_rsa},
    [UTIL_SETENV] = {"net/belrerix/pki/Util", "setenv", "([B[B)V", 0, "UtilNatives", util_setenv},
    [ERR_CODE] = {"net/belrerix/pki/crypto/android/err/InnerDeviceError", "getErrorCode", "(I)I", 0, "InnerDeviceErrorNatives", err_code},
    [ERR_CLEAR] = {"net/belrerix/pki/crypto/android/err/InnerDeviceError", "clear", "(I)V", 0, "InnerDeviceErrorNatives", err_clear},
};

static jint fail(JNIEnv *e, int i)
{
    if ((*e)->ExceptionCheck(e)) (*e)->ExceptionDescribe(e);
    fprintf(stderr, "BelrerixJCrypto stand-in: cannot register %s.%s\n", T[i].owner, T[i].name);
    return JNI_ERR;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *e;
    char buf[512];
    int i;
    if ((*vm)->GetEnv(vm, (void **) &e, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    /* FindClass would initialise the SDK's classes, whose static blocks load this library again */
    jclass natives = (*e)->FindClass(e, "standin/pkinative/Natives");
    if (natives == NULL) return JNI_ERR;
    jmethodID find = (*e)->GetStaticMethodID(e, natives, "find", "(Ljava/lang/String;)Ljava/lang/Class;");
    for (i = 0; i < COUNT; i++) {
        jstring name = (*e)->NewStringUTF(e, T[i].owner);
        jclass owner = (*e)->CallStaticObjectMethod(e, natives, find, name);
        snprintf(buf, sizeof buf, "standin/pkinative/%s", T[i].impl);
        jclass impl = (*e)->FindClass(e, buf);
        if (owner == NULL || impl == NULL) return fail(e, i);
        K[i] = (*e)->NewGlobalRef(e, impl);
        if (T[i].inst) snprintf(buf, sizeof buf, "(L%s;%s", T[i].owner, T[i].sig + 1);
        else snprintf(buf, sizeof buf, "%s", T[i].sig);
        M[i] = (*e)->GetStaticMethodID(e, impl, T[i].name, buf);
        if (M[i] == NULL) return fail(e, i);
        JNINativeMethod m = {(char *) T[i].name, (char *) T[i].sig, T[i].fn};
        if ((*e)->RegisterNatives(e, owner, &m, 1) != 0) return fail(e, i);
        (*e)->DeleteLocalRef(e, name);
        (*e)->DeleteLocalRef(e, owner);
        (*e)->DeleteLocalRef(e, impl);
    }
    return JNI_VERSION_1_6;
}
