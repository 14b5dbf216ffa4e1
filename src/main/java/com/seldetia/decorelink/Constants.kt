/*
 * Names the preferences file that SaveByShareUtil opens and the key for the stored device
 * identifier.
 */
package com.seldetia.decorelink

object Constants {
    //偏好设置文件名
    const val FILE_NAME = "decorelink_config"

    //设备唯一标识的存储键
    const val imei = "imei"
}
