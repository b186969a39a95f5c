/*
 * Stand-in for the native formatter library adxfmt_jni (which can't be had here).
 *
 * Each native method of com.ixvodex.x3.formater.CFormaterCall is handed on, through JNI calls back
 * into Java, to an instance of the project's own Java formatter com.ixvodex.x3.formaterJ.CJFmtFormater.
 * The instance is held by a global reference in a table; its handle (index + 1) is given to the
 * CFormaterJni object with the callback setAdxFmtPtr and read back with getAdxFmtPtr.
 * The month names, that CFormaterJni keeps on its Java side (pMonthList), are read from it and
 * loaded in the Java formatter each time they changed.
 *
 * Built by the Maven build (pom.xml, exec step "adxfmt_jni") with gcc into target/native.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>

#define FMT_CLASS "com/ixvodex/x3/formaterJ/CJFmtFormater"
#define STR "Ljava/lang/String;"

typedef struct {
	jobject pFormater; /* the CJFmtFormater */
	jstring pMonths;   /* the month list last loaded in it */
} SAdxFmt;

static SAdxFmt **sAdxFmts = NULL;
static int sMaxAdxFmts = 0;
static pthread_mutex_t sLock = PTHREAD_MUTEX_INITIALIZER;

static jmethodID fmtMethod(JNIEnv *aEnv, const char *aName, const char *aSig) {
	return (*aEnv)->GetMethodID(aEnv, (*aEnv)->FindClass(aEnv, FMT_CLASS), aName, aSig);
}

static jint getPtr(JNIEnv *aEnv, jobject aFmtJni) {
	jclass wClass = (*aEnv)->GetObjectClass(aEnv, aFmtJni);
	return (*aEnv)->CallIntMethod(aEnv, aFmtJni, (*aEnv)->GetMethodID(aEnv, wClass, "getAdxFmtPtr", "()I"));
}

/* the native object of aFmtJni, or NULL with an exception thrown */
static SAdxFmt *getAdxFmt(JNIEnv *aEnv, jobject aFmtJni) {
	jint wPtr = getPtr(aEnv, aFmtJni);
	SAdxFmt *wAdxFmt = NULL;
	pthread_mutex_lock(&sLock);
	if (wPtr > 0 && wPtr <= sMaxAdxFmts) wAdxFmt = sAdxFmts[wPtr - 1];
	pthread_mutex_unlock(&sLock);
	if (wAdxFmt == NULL && !(*aEnv)->ExceptionCheck(aEnv))
		(*aEnv)->ThrowNew(aEnv, (*aEnv)->FindClass(aEnv, "java/lang/Exception"), "AdxFmt object not initialized");
	return wAdxFmt;
}

/* loads the month list of aFmtJni in the formatter if it changed; 0 if an exception is thrown */
static int syncMonths(JNIEnv *aEnv, jobject aFmtJni, SAdxFmt *aAdxFmt) {
	jclass wClass = (*aEnv)->GetObjectClass(aEnv, aFmtJni);
	jobject wList = (*aEnv)->GetObjectField(aEnv, aFmtJni, (*aEnv)->GetFieldID(aEnv, wClass, "pMonthList", "Ljava/util/ArrayList;"));
	if (wList == NULL) return 1;
	jclass wListClass = (*aEnv)->GetObjectClass(aEnv, wList);
	jstring wMonths = (*aEnv)->CallObjectMethod(aEnv, wList, (*aEnv)->GetMethodID(aEnv, wListClass, "toString", "()" STR));
	jclass wStrClass = (*aEnv)->FindClass(aEnv, "java/lang/String");
	if (aAdxFmt->pMonths != NULL && (*aEnv)->CallBooleanMethod(aEnv, wMonths,
			(*aEnv)->GetMethodID(aEnv, wStrClass, "equals", "(Ljava/lang/Object;)Z"), aAdxFmt->pMonths))
		return 1;
	jobject wArray = (*aEnv)->CallObjectMethod(aEnv, wList, (*aEnv)->GetMethodID(aEnv, wListClass, "toArray",
			"([Ljava/lang/Object;)[Ljava/lang/Object;"), (*aEnv)->NewObjectArray(aEnv, 0, wStrClass, NULL));
	(*aEnv)->CallVoidMethod(aEnv, aAdxFmt->pFormater, fmtMethod(aEnv, "setMonthList", "([" STR ")V"), wArray);
	if ((*aEnv)->ExceptionCheck(aEnv)) return 0;
	if (aAdxFmt->pMonths != NULL) (*aEnv)->DeleteGlobalRef(aEnv, aAdxFmt->pMonths);
	aAdxFmt->pMonths = (*aEnv)->NewGlobalRef(aEnv, wMonths);
	return 1;
}

JNIEXPORT void JNICALL Java_com_ixvodex_x3_formater_CFormaterCall_adxFmtConstructor(JNIEnv *aEnv, jclass aClass, jobject aFmtJni, jboolean aTracerModuleOn) {
	jobject wFormater = (*aEnv)->NewObject(aEnv, (*aEnv)->FindClass(aEnv, FMT_CLASS), fmtMethod(aEnv, "<init>", "()V"));
	if (wFormater == NULL) return;
	SAdxFmt *wAdxFmt = calloc(1, sizeof(SAdxFmt));
	wAdxFmt->pFormater = (*aEnv)->NewGlobalRef(aEnv, wFormater);
	int wI = 0;
	pthread_mutex_lock(&sLock);
	while (wI < sMaxAdxFmts && sAdxFmts[wI] != NULL) wI++;
	if (wI == sMaxAdxFmts) {
		sMaxAdxFmts = sMaxAdxFmts * 2 + 8;
		sAdxFmts = realloc(sAdxFmts, sMaxAdxFmts * sizeof(SAdxFmt *));
		for (int wJ = wI; wJ < sMaxAdxFmts; wJ++) sAdxFmts[wJ] = NULL;
	}
	sAdxFmts[wI] = wAdxFmt;
	pthread_mutex_unlock(&sLock);
	jclass wClass = (*aEnv)->GetObjectClass(aEnv, aFmtJni);
	(*aEnv)->CallVoidMethod(aEnv, aFmtJni, (*aEnv)->GetMethodID(aEnv, wClass, "setAdxFmtPtr", "(I)V"), wI + 1);
}

JNIEXPORT void JNICALL Java_com_ixvodex_x3_formater_CFormaterCall_adxFmtDestructor(JNIEnv *aEnv, jclass aClass, jobject aFmtJni) {
	SAdxFmt *wAdxFmt = getAdxFmt(aEnv, aFmtJni);
	if (wAdxFmt == NULL) return;
	pthread_mutex_lock(&sLock);
	sAdxFmts[getPtr(aEnv, aFmtJni) - 1] = NULL;
	pthread_mutex_unlock(&sLock);
	(*aEnv)->DeleteGlobalRef(aEnv, wAdxFmt->pFormater);
	if (wAdxFmt->pMonths != NULL) (*aEnv)->DeleteGlobalRef(aEnv, wAdxFmt->pMonths);
	free(wAdxFmt);
}

static jstring callField(JNIEnv *aEnv, jobject aFmtJni, const char *aName, jstring aFormat, jstring aValue, jboolean aRoughData) {
	SAdxFmt *wAdxFmt = getAdxFmt(aEnv, aFmtJni);
	if (wAdxFmt == NULL || !syncMonths(aEnv, aFmtJni, wAdxFmt)) return NULL;
	return (*aEnv)->CallObjectMethod(aEnv, wAdxFmt->pFormater, fmtMethod(aEnv, aName, "(" STR STR "Z)" STR), aFormat, aValue, aRoughData);
}

JNIEXPORT jstring JNICALL Java_com_ixvodex_x3_formater_CFormaterCall_formatField(JNIEnv *aEnv, jclass aClass, jobject aFmtJni, jstring aFormat, jstring aValue, jboolean aRoughData) {
	return callField(aEnv, aFmtJni, "formatField", aFormat, aValue, aRoughData);
}

JNIEXPORT jstring JNICALL Java_com_ixvodex_x3_formater_CFormaterCall_unformatField(JNIEnv *aEnv, jclass aClass, jobject aFmtJni, jstring aFormat, jstring aValue, jboolean aRoughData) {
	return callField(aEnv, aFmtJni, "unformatField", aFormat, aValue, aRoughData);
}

JNIEXPORT void JNICALL Java_com_ixvodex_x3_formater_CFormaterCall_setMonthList(JNIEnv *aEnv, jclass aClass, jobject aFmtJni, jint aIdx, jstring aValue) {
	SAdxFmt *wAdxFmt = getAdxFmt(aEnv, aFmtJni);
	if (wAdxFmt == NULL || !syncMonths(aEnv, aFmtJni, wAdxFmt)) return;
	(*aEnv)->CallVoidMethod(aEnv, wAdxFmt->pFormater, fmtMethod(aEnv, "setOneMonth", "(I" STR ")V"), aIdx, aValue);
}

JNIEXPORT void JNICALL Java_com_ixvodex_x3_formater_CFormaterCall_setNewDynamicFormat(JNIEnv *aEnv, jclass aClass, jobject aFmtJni, jstring aCode, jstring aFormat, jstring aComplement) {
	SAdxFmt *wAdxFmt = getAdxFmt(aEnv, aFmtJni);
	if (wAdxFmt == NULL) return;
	(*aEnv)->CallVoidMethod(aEnv, wAdxFmt->pFormater, fmtMethod(aEnv, "setNewDynamicFormat", "(" STR STR STR ")V"), aCode, aFormat, aComplement);
}

JNIEXPORT void JNICALL Java_com_ixvodex_x3_formater_CFormaterCall_setUserDateFormat(JNIEnv *aEnv, jclass aClass, jobject aFmtJni, jint aOrdre, jstring aSeparator, jint aDatePivot) {
	SAdxFmt *wAdxFmt = getAdxFmt(aEnv, aFmtJni);
	if (wAdxFmt == NULL) return;
	(*aEnv)->CallVoidMethod(aEnv, wAdxFmt->pFormater, fmtMethod(aEnv, "setUserDateFormat", "(I" STR "I)V"), aOrdre, aSeparator, aDatePivot);
}

/* the setters without argument ("()V", aSeparator unused) or with one string */
static void callSetter(JNIEnv *aEnv, jobject aFmtJni, const char *aName, const char *aSig, jstring aSeparator) {
	SAdxFmt *wAdxFmt = getAdxFmt(aEnv, aFmtJni);
	if (wAdxFmt == NULL) return;
	(*aEnv)->CallVoidMethod(aEnv, wAdxFmt->pFormater, fmtMethod(aEnv, aName, aSig), aSeparator);
}

JNIEXPORT void JNICALL Java_com_ixvodex_x3_formater_CFormaterCall_setUserDecimalSep(JNIEnv *aEnv, jclass aClass, jobject aFmtJni, jstring aSeparator) {
	callSetter(aEnv, aFmtJni, "setUserDecimalSep", "(" STR ")V", aSeparator);
}

JNIEXPORT void JNICALL Java_com_ixvodex_x3_formater_CFormaterCall_setUserThousandSep(JNIEnv *aEnv, jclass aClass, jobject aFmtJni, jstring aSeparator) {
	callSetter(aEnv, aFmtJni, "setUserThousandSep", "(" STR ")V", aSeparator);
}

JNIEXPORT void JNICALL Java_com_ixvodex_x3_formater_CFormaterCall_setVOn(JNIEnv *aEnv, jclass aClass, jobject aFmtJni) {
	callSetter(aEnv, aFmtJni, "setVOn", "()V", NULL);
}

JNIEXPORT void JNICALL Java_com_ixvodex_x3_formater_CFormaterCall_setVOff(JNIEnv *aEnv, jclass aClass, jobject aFmtJni) {
	callSetter(aEnv, aFmtJni, "setVOff", "()V", NULL);
}

JNIEXPORT void JNICALL Java_com_ixvodex_x3_formater_CFormaterCall_setZOn(JNIEnv *aEnv, jclass aClass, jobject aFmtJni) {
	callSetter(aEnv, aFmtJni, "setZOn", "()V", NULL);
}

JNIEXPORT void JNICALL Java_com_ixvodex_x3_formater_CFormaterCall_setZOff(JNIEnv *aEnv, jclass aClass, jobject aFmtJni) {
	callSetter(aEnv, aFmtJni, "setZOff", "()V", NULL);
}
