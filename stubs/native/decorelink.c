/*
 * Stand-in for libDecoreLink, the native key core (not to be had here). It holds no key logic:
 * each call of JniLoader's is answered in the plainest working way, and only through JniLoader's
 * own callbacks (soBack, send, write, setFaultLogInfo, logToJava).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

/* result types, as CmdType numbers them */
#define CMD_LOGIN 0x21
#define CMD_USER_REGISTER 0x22
#define CMD_USER_SET 0x23
#define CMD_VEHICLE_STATE 0x31
#define CMD_CAR_REMIND 0x32

/* server request command bytes, as RequestPathType numbers them */
#define NET_KEY_OPEN 0x01
#define NET_KEY_SHARED 0x02
#define NET_KEY_UPDATE 0x03
#define NET_REQ_SVR_ECC_PUBLIC 0x04
#define NET_KEY_REVOKE 0x09
#define NET_PERSONAL_INFO_UPLOAD 0x0A
#define NET_CALIBRATION_DATA_IS_EXIST 0x0B

#define FN(name) Java_com_seldetia_decorelink_sdk_jni_JniLoader_##name

static char device_id[128];
static char user_id[64];
static char vin[64];

static void keep(JNIEnv *env, jstring from, char *to, size_t size) {
    to[0] = 0;
    if (from == NULL) return;
    const char *s = (*env)->GetStringUTFChars(env, from, NULL);
    snprintf(to, size, "%s", s);
    (*env)->ReleaseStringUTFChars(env, from, s);
}

static jbyteArray bytes(JNIEnv *env, const void *data, size_t len) {
    jbyteArray array = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, array, 0, (jsize) len, (const jbyte *) data);
    return array;
}

static jstring text(JNIEnv *env, const char *s) {
    return s[0] ? (*env)->NewStringUTF(env, s) : NULL;
}

static void call(JNIEnv *env, jobject thiz, const char *name, const char *sig, ...) {
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), name, sig);
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, thiz, method, args);
    va_end(args);
}

static void so_back(JNIEnv *env, jobject thiz, int cmd, int flag, int code, jbyteArray msg, jbyteArray value) {
    call(env, thiz, "soBack", "(III[B[B)V", cmd, flag, code, msg, value);
}

static void log_java(JNIEnv *env, jobject thiz, const char *line) {
    call(env, thiz, "logToJava", "(I[B)V", 1, bytes(env, line, strlen(line)));
}

static void log_value(JNIEnv *env, jobject thiz, const char *name, int value) {
    char line[64];
    snprintf(line, sizeof line, "%s %d", name, value);
    log_java(env, thiz, line);
}

/* A server request for the app to post: [0x11, n, cmd, n argument bytes]. */
static void request(JNIEnv *env, jobject thiz, int cmd, const char *arg) {
    unsigned char frame[259] = {0x11, 0, (unsigned char) cmd};
    size_t len = arg ? strlen(arg) : 0;
    if (len > 255) len = 255;
    frame[1] = (unsigned char) len;
    memcpy(frame + 3, arg ? arg : "", len);
    call(env, thiz, "send", "([B)V", bytes(env, frame, len + 3));
}

static void request_string(JNIEnv *env, jobject thiz, int cmd, jstring arg) {
    char buf[256];
    keep(env, arg, buf, sizeof buf);
    request(env, thiz, cmd, buf);
}

static void user(JNIEnv *env, jobject thiz, int cmd, jstring phone) {
    keep(env, phone, user_id, sizeof user_id);
    so_back(env, thiz, cmd, 0, 0, bytes(env, user_id, strlen(user_id)), NULL);
}

JNIEXPORT jint JNICALL FN(ApiInitDeviceEnv)(JNIEnv *env, jobject thiz, jstring imei, jstring brand,
                                            jstring model, jstring path) {
    keep(env, imei, device_id, sizeof device_id);
    return 0;
}

JNIEXPORT void JNICALL FN(ApiLogin)(JNIEnv *env, jobject thiz, jstring phone, jstring pwd) {
    user(env, thiz, CMD_LOGIN, phone);
}

JNIEXPORT void JNICALL FN(ApiUserRegister)(JNIEnv *env, jobject thiz, jstring phone, jstring pwd) {
    user(env, thiz, CMD_USER_REGISTER, phone);
}

JNIEXPORT void JNICALL FN(ApiUserSet)(JNIEnv *env, jobject thiz, jstring phone, jstring token) {
    user(env, thiz, CMD_USER_SET, phone);
}

JNIEXPORT void JNICALL FN(ApiKeyToOpen)(JNIEnv *env, jobject thiz, jstring v) {
    keep(env, v, vin, sizeof vin);
    request(env, thiz, NET_KEY_OPEN, vin);
}

JNIEXPORT void JNICALL FN(ApiSyncKey)(JNIEnv *env, jobject thiz) {
    request(env, thiz, NET_KEY_UPDATE, user_id);
}

JNIEXPORT void JNICALL FN(ApiSyncKeyOtherPlatform)(JNIEnv *env, jobject thiz) {
    request(env, thiz, NET_KEY_UPDATE, user_id);
}

JNIEXPORT void JNICALL FN(ApiSharedKey)(JNIEnv *env, jobject thiz, jbyteArray p, jstring start, jstring end,
                                        jstring share_id, jstring v, jstring key_id, jstring share_imei) {
    request_string(env, thiz, NET_KEY_SHARED, key_id);
}

JNIEXPORT void JNICALL FN(ApiRevokeKey)(JNIEnv *env, jobject thiz, jstring key_id) {
    request_string(env, thiz, NET_KEY_REVOKE, key_id);
}

JNIEXPORT void JNICALL FN(ApiPersionalInfoSet)(JNIEnv *env, jobject thiz, jint op, jstring key_id) {
    request_string(env, thiz, NET_PERSONAL_INFO_UPLOAD, key_id);
}

JNIEXPORT void JNICALL FN(ApiActivationDevice)(JNIEnv *env, jobject thiz) {
    request(env, thiz, NET_REQ_SVR_ECC_PUBLIC, device_id);
}

JNIEXPORT void JNICALL FN(ApiCalibrationDataIsExist)(JNIEnv *env, jobject thiz, jstring v) {
    request_string(env, thiz, NET_CALIBRATION_DATA_IS_EXIST, v);
}

/* The server's answer to a request: reported under the request's command byte. */
JNIEXPORT void JNICALL FN(callNetCallbackFunc)(JNIEnv *env, jobject thiz, jbyte cmd, jbyteArray data,
                                               jint code, jint length) {
    so_back(env, thiz, cmd, code == 200 ? 0 : -1, code, NULL, data);
}

JNIEXPORT void JNICALL FN(ApiControlCar)(JNIEnv *env, jobject thiz, jint op, jint p1) {
    unsigned char frame[2] = {(unsigned char) op, (unsigned char) p1};
    call(env, thiz, "write", "([B)V", bytes(env, frame, 2));
}

JNIEXPORT void JNICALL FN(bleCallSo)(JNIEnv *env, jobject thiz, jbyteArray data) {
    so_back(env, thiz, CMD_VEHICLE_STATE, 0, 0, NULL, data);
}

JNIEXPORT void JNICALL FN(ApiCarControllTimeoutLog)(JNIEnv *env, jobject thiz, jint cmd, jint op) {
    unsigned char value[2] = {(unsigned char) cmd, (unsigned char) op};
    so_back(env, thiz, CMD_CAR_REMIND, 0, 0, NULL, bytes(env, value, 2));
}

/*
 * A fault record: type (1 byte), business ID (1), fault ID (2, big-endian), UTC time as
 * yyyyMMddHHmmss (14), content length (1), content.
 */
JNIEXPORT void JNICALL FN(apiICCEFaultLog)(JNIEnv *env, jobject thiz, jint type, jint business_id,
                                           jint fault_id, jbyteArray content) {
    unsigned char record[19 + 255];
    jsize len = content ? (*env)->GetArrayLength(env, content) : 0;
    if (len > 255) len = 255;
    time_t now = time(NULL);
    char stamp[15];
    strftime(stamp, sizeof stamp, "%Y%m%d%H%M%S", gmtime(&now));
    record[0] = (unsigned char) type;
    record[1] = (unsigned char) business_id;
    record[2] = (unsigned char) (fault_id >> 8);
    record[3] = (unsigned char) fault_id;
    memcpy(record + 4, stamp, 14);
    record[18] = (unsigned char) len;
    if (len > 0) (*env)->GetByteArrayRegion(env, content, 0, len, (jbyte *) record + 19);
    call(env, thiz, "setFaultLogInfo", "([BLjava/lang/String;Ljava/lang/String;)V",
         bytes(env, record, 19 + (size_t) len), text(env, user_id), text(env, vin));
}

JNIEXPORT void JNICALL FN(ApiSetBleState)(JNIEnv *env, jobject thiz, jint state) {
    log_value(env, thiz, "ApiSetBleState", state);
}

JNIEXPORT void JNICALL FN(ApiUpdateBleLog)(JNIEnv *env, jobject thiz, jint code) {
    log_value(env, thiz, "ApiUpdateBleLog", code);
}

JNIEXPORT void JNICALL FN(ApiBleWillDisconnect)(JNIEnv *env, jobject thiz) {
    log_java(env, thiz, "ApiBleWillDisconnect");
}

JNIEXPORT void JNICALL FN(ApiCalibrationConfig)(JNIEnv *env, jobject thiz, jint op) {
    log_value(env, thiz, "ApiCalibrationConfig", op);
}

JNIEXPORT void JNICALL FN(ApiCalibrationHandle)(JNIEnv *env, jobject thiz, jint code) {
    log_value(env, thiz, "ApiCalibrationHandle", code);
}

JNIEXPORT void JNICALL FN(ApiSelfCalibrationLevel)(JNIEnv *env, jobject thiz, jint level) {
    log_value(env, thiz, "ApiSelfCalibrationLevel", level);
}

JNIEXPORT jint JNICALL FN(ApiNowKrDataSelect)(JNIEnv *env, jobject thiz, jstring key_id) {
    return 0;
}

JNIEXPORT jint JNICALL FN(ApiCalibrationDataSelfWrite)(JNIEnv *env, jobject thiz, jbyteArray data, jint length) {
    return 0;
}

JNIEXPORT jint JNICALL FN(ApiCalibrationDataSelfRead)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint JNICALL FN(ApiCharacteristicDataWrite)(JNIEnv *env, jobject thiz, jbyteArray data, jint length) {
    return 0;
}

JNIEXPORT jint JNICALL FN(ApiCharacteristicDataRead)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jfloat JNICALL FN(getSoFileVersion)(JNIEnv *env, jobject thiz) {
    return 1.0f;
}
