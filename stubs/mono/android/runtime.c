/*
 * Stand-in for the JNI glue of the Xamarin.Android runtime, which can't be had here.
 * Runtime.register binds each n_ native of a Java peer with RegisterNatives to one of the
 * trampolines below, chosen by the shape of its JNI signature; a trampoline boxes its arguments
 * and hands them to mono.android.Runtime.dispatch (Object, Object[]), the Java side of the
 * stand-in. Only the shapes that the project's peers declare are bound.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jobject box (JNIEnv *env, const char *cls, const char *sig, jvalue v)
{
	jclass c = (*env)->FindClass (env, cls);
	jmethodID m = (*env)->GetStaticMethodID (env, c, "valueOf", sig);
	return (*env)->CallStaticObjectMethodA (env, c, m, &v);
}

static jobject box_I (JNIEnv *env, jint i) { jvalue v; v.i = i; return box (env, "java/lang/Integer", "(I)Ljava/lang/Integer;", v); }
static jobject box_Z (JNIEnv *env, jboolean z) { jvalue v; v.z = z; return box (env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", v); }
static jobject box_J (JNIEnv *env, jlong j) { jvalue v; v.j = j; return box (env, "java/lang/Long", "(J)Ljava/lang/Long;", v); }

/* FindClass runs in the context of the native method, so it finds the Runtime of the peer's class loader. */
static jobject dispatch (JNIEnv *env, jobject self, int n, const jobject *args)
{
	if ((*env)->ExceptionCheck (env))
		return NULL;
	jobjectArray array = (*env)->NewObjectArray (env, n, (*env)->FindClass (env, "java/lang/Object"), NULL);
	for (int i = 0; i < n; i++)
		(*env)->SetObjectArrayElement (env, array, i, args [i]);
	jclass runtime = (*env)->FindClass (env, "mono/android/Runtime");
	jmethodID method = (*env)->GetStaticMethodID (env, runtime, "dispatch", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
	return (*env)->CallStaticObjectMethod (env, runtime, method, self, array);
}

static jboolean unbox_Z (JNIEnv *env, jobject o)
{
	if (o == NULL || (*env)->ExceptionCheck (env))
		return JNI_FALSE;
	jmethodID m = (*env)->GetMethodID (env, (*env)->FindClass (env, "java/lang/Boolean"), "booleanValue", "()Z");
	return (*env)->CallBooleanMethod (env, o, m);
}

#define T_L jobject
#define T_I jint
#define T_Z jboolean
#define T_J jlong
#define B_L(x) (x)
#define B_I(x) box_I (env, x)
#define B_Z(x) box_Z (env, x)
#define B_J(x) box_J (env, x)
#define RT_V void
#define RT_Z jboolean
#define RET_V(n, v) dispatch (env, self, n, v);
#define RET_Z(n, v) return unbox_Z (env, dispatch (env, self, n, v));

#define TR0(R) static RT_##R JNICALL tr_##R##_ (JNIEnv *env, jobject self) { RET_##R (0, NULL) }
#define TR1(R, A) static RT_##R JNICALL tr_##R##_##A (JNIEnv *env, jobject self, T_##A a) \
	{ jobject v[] = { B_##A (a) }; RET_##R (1, v) }
#define TR2(R, A, B) static RT_##R JNICALL tr_##R##_##A##B (JNIEnv *env, jobject self, T_##A a, T_##B b) \
	{ jobject v[] = { B_##A (a), B_##B (b) }; RET_##R (2, v) }
#define TR3(R, A, B, C) static RT_##R JNICALL tr_##R##_##A##B##C (JNIEnv *env, jobject self, T_##A a, T_##B b, T_##C c) \
	{ jobject v[] = { B_##A (a), B_##B (b), B_##C (c) }; RET_##R (3, v) }
#define TR6(R, A, B, C, D, E, F) static RT_##R JNICALL tr_##R##_##A##B##C##D##E##F (JNIEnv *env, jobject self, \
		T_##A a, T_##B b, T_##C c, T_##D d, T_##E e, T_##F f) \
	{ jobject v[] = { B_##A (a), B_##B (b), B_##C (c), B_##D (d), B_##E (e), B_##F (f) }; RET_##R (6, v) }

TR0 (V)
TR1 (V, I) TR1 (V, Z) TR1 (V, L) TR1 (Z, L)
TR2 (V, I, L) TR2 (V, L, L) TR2 (V, L, Z)
TR3 (V, I, I, I) TR3 (V, I, I, L) TR3 (V, L, L, L) TR3 (V, L, Z, L)
TR6 (V, L, I, L, L, J, L) TR6 (V, L, L, L, L, I, L) TR6 (V, L, Z, L, L, J, L)

/* key: return kind, ':', the argument kinds; e.g. "(Landroid/os/Bundle;I)V" is "V:LI" */
static const struct { const char *key; void *fn; } trampolines[] = {
	{ "V:", tr_V_ },
	{ "V:I", tr_V_I }, { "V:Z", tr_V_Z }, { "V:L", tr_V_L }, { "Z:L", tr_Z_L },
	{ "V:IL", tr_V_IL }, { "V:LL", tr_V_LL }, { "V:LZ", tr_V_LZ },
	{ "V:III", tr_V_III }, { "V:IIL", tr_V_IIL }, { "V:LLL", tr_V_LLL }, { "V:LZL", tr_V_LZL },
	{ "V:LILLJL", tr_V_LILLJL }, { "V:LLLLIL", tr_V_LLLLIL }, { "V:LZLLJL", tr_V_LZLLJL },
};

static void *trampoline (const char *sig)
{
	char key[16];
	size_t k = 2;
	const char *p = sig + 1;
	while (*p && *p != ')' && k < sizeof key - 1) {
		while (*p == '[')
			p++;
		if (*p == 'L') {
			p = strchr (p, ';');
			if (p == NULL)
				return NULL;
			key[k++] = 'L';
		} else
			key[k++] = *p;
		p++;
	}
	if (*p != ')')
		return NULL;
	key[0] = p[1];
	key[1] = ':';
	key[k] = '\0';
	for (size_t i = 0; i < sizeof trampolines / sizeof trampolines[0]; i++)
		if (strcmp (trampolines[i].key, key) == 0)
			return trampolines[i].fn;
	return NULL;
}

JNIEXPORT void JNICALL Java_mono_android_Runtime_registerNative (JNIEnv *env, jclass runtime, jclass type, jstring jname, jstring jsig)
{
	const char *name = (*env)->GetStringUTFChars (env, jname, NULL);
	const char *sig = (*env)->GetStringUTFChars (env, jsig, NULL);
	void *fn = trampoline (sig);
	if (fn == NULL) {
		char message[512];
		snprintf (message, sizeof message, "no trampoline for %s%s", name, sig);
		(*env)->ThrowNew (env, (*env)->FindClass (env, "java/lang/UnsupportedOperationException"), message);
	} else {
		JNINativeMethod method = { (char *) name, (char *) sig, fn };
		(*env)->RegisterNatives (env, type, &method, 1);
	}
	(*env)->ReleaseStringUTFChars (env, jname, name);
	(*env)->ReleaseStringUTFChars (env, jsig, sig);
}
