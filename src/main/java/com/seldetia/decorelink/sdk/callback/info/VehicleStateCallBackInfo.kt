/*
 * A DLResult that carries its bytes in status; the inherited data starts as an empty array because
 * null is passed up.
 */
package com.seldetia.decorelink.sdk.callback.info

class VehicleStateCallBackInfo(type: Int, flag: Int, code: Int, message: String, var status: ByteArray) :
    DLResult(type, flag, code, message, null)
