package com.seldetia.decorelink.sdk.callback.info

/**
 *
 * @param type 当前回调注册的类型
 *
 * @param flag 标志
 *
 * @param code 响应结果码
 *
 * @param message 消息描述
 *
 * @param data 返回数据，为 null 时为空数组
 * */
open class DLResult(var type: Int, var flag: Int, var code: Int, var message: String, data: ByteArray? = null) {

    /**
     * A null argument becomes a zero-length array, so readers never need a null check here.
     */
    var data: ByteArray = data ?: ByteArray(0)

}
