/*
 * Reports fault events to native code through JniLoader, turning request paths and error enums
 * into the integer codes it takes. getFaultLogBusinessID maps a request path to a business
 * category that a caller can pass on to sendFaultLog. communicationFaultLog fixes the type to
 * critical business info and the business to communication failure, so its callers supply only the
 * error code.
 */
package com.seldetia.decorelink.sqlite.bean

import com.seldetia.decorelink.sdk.callback.enmu.RequestPathType
import com.seldetia.decorelink.sdk.jni.JniLoader

object FaultLogUtils {

    /**
     * Always sends an empty byte array as the payload, so callers can pass only the three codes.
     */
    fun sendFaultLog(logType: Int, businessID: Int, faultID: Int) {
        JniLoader.instance.apiICCEFaultLog(
            logType, businessID, faultID, ByteArray(0))
    }

    /**
     * Matches the path by exact string equality. Any path not listed returns null, so callers must
     * handle that case.
     */
    fun getFaultLogBusinessID(path: String): FaultLogBusinessID? {
        return when (path) {
            RequestPathType.NET_CMD_KEY_OPEN.path -> {
                FaultLogBusinessID.OPEN_KEY
            }
            RequestPathType.NET_CMD_KEY_SHARED.path -> {
                FaultLogBusinessID.SHARE_KEY
            }
            RequestPathType.NET_CMD_KEY_UPDATE.path -> {
                FaultLogBusinessID.SYNC_KEY
            }
            // These four paths all map to ACTIVATE_KEY, so the log cannot tell them apart by
            // business ID.
            RequestPathType.NET_CMD_REQ_SVR_ECC_PUBLIC.path,
            RequestPathType.NET_CMD_SEND_VEHICLE_PUBLIC_AND_BLENO.path,
            RequestPathType.NET_CMD_SEND_S_ACTIVITE_AND_CONDITION.path,
            RequestPathType.NET_CMD_SEND_ACTIVITE_FLAG_UPLOAD.path -> {
                FaultLogBusinessID.ACTIVATE_KEY
            }
            RequestPathType.NET_CMD_KEY_LOG_UPLOAD.path -> {
                FaultLogBusinessID.UPLOAD_KEY_RECORD
            }
            RequestPathType.NET_CMD_KEY_REVOKE.path -> {
                FaultLogBusinessID.REVOKE_KEY
            }
            RequestPathType.NET_CMD_PERSONAL_INFO_UPLOAD.path -> {
                FaultLogBusinessID.SET_PERSONAL_DATA
            }
            RequestPathType.NET_CMD_CALIBRATION_DATA_IS_EXIST.path -> {
                FaultLogBusinessID.GET_PHONE_MODEL
            }
            else -> {
                null
            }
        }
    }

    /**
     * For example, NET_CONNECT_TIMEOUT sends type 0x01, business 0x17 and fault 0x0D24.
     */
    fun communicationFaultLog(errorID: FaultLogErrorID) {
        sendFaultLog(FaultLogType.CRITICAL_BUSINESS_INFO.value,
            FaultLogBusinessID.COMMUNICATION_FAILURE.value,
            errorID.value)
    }

}
