/*
 * Carries one stored fault log with the user, VIN, log text, phone brand and model, and a done
 * flag; id defaults to null.
 */
package com.seldetia.decorelink.sqlite.bean

data class FaultLogBean(
    val id: Long? = null,
    val userId: String,
    val vin: String,
    val log: String,
    val phoneBrand: String,
    val phoneModel: String,
    val done: Int  // 是否已经上报（注册成功）过
)
