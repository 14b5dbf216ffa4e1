/*
 * Reports a request's outcome: a response code with its body, or a failure with its exception.
 */
package com.seldetia.decorelink.net

interface DLNetCallBack {
    fun onSuccess(code: Int, body: ByteArray?)     // 成功
    fun onField(code: Int, exception: Exception?)  // 失败
}
