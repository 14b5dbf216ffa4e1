/*
 * A DLResult that adds cmd and reason fields; the inherited data starts as an empty array because
 * null is passed up.
 */
package com.seldetia.decorelink.sdk.callback.info

class CarRemindCallBackInfo(type: Int, flag: Int, code: Int, var cmd: Int, var reason: Int, message: String) :
    DLResult(type, flag, code, message, null)
