/*
 * Stand-in for the binding's native library: binds each native method of the binding to a libffi
 * closure that boxes the arguments, hands the call to go.Seq.call and unboxes its result. An
 * exception thrown in Java stays pending, so the caller gets it.
 */
#include <jni.h>
#include <ffi.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    ffi_cif cif;
    char *kinds;
    jobject method;
} Bound;

static jclass seq, longClass, objectClass;
static jmethodID seqCall, longOf, longValue;

static ffi_type *type(char kind) {
    return kind == 'I' ? &ffi_type_sint32 : kind == 'J' ? &ffi_type_sint64 : kind == 'Z' ? &ffi_type_uint8
        : kind == 'V' ? &ffi_type_void : &ffi_type_pointer;
}

/* Boxes a long, the one primitive that the binding's natives take; a reference passes as it is. */
static jobject box(JNIEnv *env, char kind, void *arg) {
    return kind == 'L' ? *(jobject *)arg : (*env)->CallStaticObjectMethod(env, longClass, longOf, *(jlong *)arg);
}

static void handler(ffi_cif *cif, void *ret, void **args, void *data) {
    Bound *b = data;
    JNIEnv *env = *(JNIEnv **)args[0];
    int n = cif->nargs - 2;
    char kind = b->kinds[n];
    jobjectArray boxed = (*env)->NewObjectArray(env, n, objectClass, NULL);
    for (int i = 0; i < n; i++) {
        (*env)->SetObjectArrayElement(env, boxed, i, box(env, b->kinds[i], args[i + 2]));
    }
    jobject r = (*env)->CallStaticObjectMethod(env, seq, seqCall, b->method, *(jobject *)args[1], boxed);
    memset(ret, 0, sizeof(jlong));
    if (kind == 'V' || (*env)->ExceptionCheck(env) || r == NULL) {
        return;
    }
    if (kind == 'L') {
        *(jobject *)ret = r;
    } else {
        *(jlong *)ret = (*env)->CallLongMethod(env, r, longValue);
    }
}

JNIEXPORT void JNICALL Java_go_Seq_bind(JNIEnv *env, jclass seqClass, jclass c, jstring name, jstring desc, jstring kinds, jobject m) {
    if (seq == NULL) {
        seq = (*env)->NewGlobalRef(env, seqClass);
        seqCall = (*env)->GetStaticMethodID(env, seqClass, "call",
            "(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
        longClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Long"));
        objectClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Object"));
        longOf = (*env)->GetStaticMethodID(env, longClass, "valueOf", "(J)Ljava/lang/Long;");
        longValue = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Number"), "longValue", "()J");
    }
    Bound *b = calloc(1, sizeof(Bound));
    const char *k = (*env)->GetStringUTFChars(env, kinds, NULL);
    int n = strlen(k) - 1;
    b->kinds = strdup(k);
    (*env)->ReleaseStringUTFChars(env, kinds, k);
    b->method = (*env)->NewGlobalRef(env, m);
    ffi_type **types = calloc(n + 2, sizeof(ffi_type *));
    types[0] = types[1] = &ffi_type_pointer;
    for (int i = 0; i < n; i++) {
        types[i + 2] = type(b->kinds[i]);
    }
    ffi_prep_cif(&b->cif, FFI_DEFAULT_ABI, n + 2, type(b->kinds[n]), types);
    void *code;
    ffi_prep_closure_loc(ffi_closure_alloc(sizeof(ffi_closure), &code), &b->cif, handler, b, code);
    JNINativeMethod native = {
        (char *)(*env)->GetStringUTFChars(env, name, NULL), (char *)(*env)->GetStringUTFChars(env, desc, NULL), code
    };
    (*env)->RegisterNatives(env, c, &native, 1);
    (*env)->ReleaseStringUTFChars(env, name, native.name);
    (*env)->ReleaseStringUTFChars(env, desc, native.signature);
}
