/*
 * Stand-in for libTTMX, the game's native engine, which is not part of this code. It implements
 * each native method that the Java layer declares and reports every call it receives on Java's
 * System.out, one line a call: the method's name and its arguments, a byte array as its text.
 * It keeps no game: nativeShowLastWindow answers true (it has one window) and nothing else is
 * computed.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	char *text;
	size_t len, cap;
} Line;

static void put(Line *line, const char *s)
{
	size_t n = strlen(s);
	if (line->len + n + 1 > line->cap) {
		line->cap = (line->len + n + 1) * 2;
		line->text = realloc(line->text, line->cap);
	}
	memcpy(line->text + line->len, s, n + 1);
	line->len += n;
}

static void put_string(JNIEnv *env, Line *line, jstring s)
{
	if (s == NULL) {
		put(line, "null");
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	put(line, chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

/* Types: i int, z boolean, j long, f float, s String, b byte[] (shown as its text). */
static void report(JNIEnv *env, const char *name, const char *types, ...)
{
	Line line = {NULL, 0, 0};
	char number[64];
	va_list args;
	put(&line, name);
	put(&line, "(");
	va_start(args, types);
	for (const char *t = types; *t; t++) {
		if (t != types)
			put(&line, ", ");
		switch (*t) {
		case 'i':
			snprintf(number, sizeof number, "%d", va_arg(args, int));
			put(&line, number);
			break;
		case 'z':
			put(&line, va_arg(args, int) ? "true" : "false");
			break;
		case 'j':
			snprintf(number, sizeof number, "%lld", (long long) va_arg(args, jlong));
			put(&line, number);
			break;
		case 'f':
			snprintf(number, sizeof number, "%g", va_arg(args, double));
			put(&line, number);
			break;
		case 's':
			put_string(env, &line, va_arg(args, jstring));
			break;
		case 'b': {
			jbyteArray bytes = va_arg(args, jbyteArray);
			jstring text = NULL;
			if (bytes != NULL) {
				jclass string = (*env)->FindClass(env, "java/lang/String");
				jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([B)V");
				text = (jstring) (*env)->NewObject(env, string, init, bytes);
			}
			put_string(env, &line, text);
			break;
		}
		}
	}
	va_end(args);
	put(&line, ")");

	/* System.out is looked up on each call, so that System.setOut sees the lines. */
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println",
		"(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line.text));
	free(line.text);
}

#define RENDER(name) Java_com_ixtaren_GameRender_##name
#define ACTIVITY(name) Java_com_ixtaren_GameActivity_##name
#define MKH(name) Java_mobi_alsanex_mong_mgh_kiemhiep_mkh_GameActivityMKH_##name

JNIEXPORT void JNICALL RENDER(nativeInit)(JNIEnv *env, jclass c, jint w, jint h)
{
	report(env, "nativeInit", "ii", w, h);
}

JNIEXPORT void JNICALL RENDER(InitPaths)(JNIEnv *env, jclass c, jstring readPath,
	jstring saveLocalPath, jstring cacheLocalPath, jstring saveGamePath, jstring wantSeachName,
	jstring exePath, jboolean isDebug, jstring zipName, jstring language, jint os)
{
	report(env, "InitPaths", "sssssszssi", readPath, saveLocalPath, cacheLocalPath,
		saveGamePath, wantSeachName, exePath, isDebug, zipName, language, os);
}

JNIEXPORT void JNICALL RENDER(nativeRender)(JNIEnv *env, jclass c)
{
	report(env, "nativeRender", "");
}

JNIEXPORT void JNICALL RENDER(nativeResize)(JNIEnv *env, jclass c, jint w, jint h)
{
	report(env, "nativeResize", "ii", w, h);
}

JNIEXPORT void JNICALL RENDER(nativeDone)(JNIEnv *env, jclass c)
{
	report(env, "nativeDone", "");
}

JNIEXPORT void JNICALL RENDER(nativeOnResume)(JNIEnv *env, jclass c)
{
	report(env, "nativeOnResume", "");
}

JNIEXPORT void JNICALL RENDER(nativeOnPause)(JNIEnv *env, jclass c)
{
	report(env, "nativeOnPause", "");
}

JNIEXPORT void JNICALL RENDER(nativeOnTouch)(JNIEnv *env, jclass c, jint type, jint x, jint y)
{
	report(env, "nativeOnTouch", "iii", type, x, y);
}

JNIEXPORT void JNICALL RENDER(nativeOnGesture)(JNIEnv *env, jclass c, jint type, jint x, jint y,
	jfloat moveY)
{
	report(env, "nativeOnGesture", "iiif", type, x, y, (double) moveY);
}

JNIEXPORT void JNICALL RENDER(nativeEGLInit)(JNIEnv *env, jclass c, jboolean isSupport)
{
	report(env, "nativeEGLInit", "z", isSupport);
}

JNIEXPORT void JNICALL RENDER(nativeInputChanaged)(JNIEnv *env, jclass c, jstring text)
{
	report(env, "nativeInputChanaged", "s", text);
}

JNIEXPORT void JNICALL RENDER(nativeCloseKeyboard)(JNIEnv *env, jclass c)
{
	report(env, "nativeCloseKeyboard", "");
}

JNIEXPORT void JNICALL Java_com_ixtaren_Http_HttpEvent(JNIEnv *env, jclass c, jint httpID,
	jint eventID, jbyteArray data)
{
	report(env, "HttpEvent", "iib", httpID, eventID, data);
}

JNIEXPORT void JNICALL ACTIVITY(setLowMem)(JNIEnv *env, jobject self, jlong value)
{
	report(env, "setLowMem", "j", value);
}

JNIEXPORT jboolean JNICALL ACTIVITY(nativeShowLastWindow)(JNIEnv *env, jclass c)
{
	report(env, "nativeShowLastWindow", "");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL ACTIVITY(okPressed)(JNIEnv *env, jclass c, jint tag)
{
	report(env, "okPressed", "i", tag);
}

JNIEXPORT void JNICALL ACTIVITY(cancelPressed)(JNIEnv *env, jclass c, jint tag)
{
	report(env, "cancelPressed", "i", tag);
}

JNIEXPORT void JNICALL ACTIVITY(nativeOnOBBMainFileUnzipping)(JNIEnv *env, jclass c,
	jint current, jint total)
{
	report(env, "nativeOnOBBMainFileUnzipping", "ii", current, total);
}

JNIEXPORT void JNICALL MKH(nativeOnGoogleIABSuccess)(JNIEnv *env, jclass c, jstring token,
	jstring orderId)
{
	report(env, "nativeOnGoogleIABSuccess", "ss", token, orderId);
}

JNIEXPORT void JNICALL MKH(nativeOnGoogleIABFail)(JNIEnv *env, jclass c)
{
	report(env, "nativeOnGoogleIABFail", "");
}

JNIEXPORT void JNICALL MKH(nativeFBLoginSuccess)(JNIEnv *env, jclass c, jstring userid,
	jstring token)
{
	report(env, "nativeFBLoginSuccess", "ss", userid, token);
}
