package com.seldetia.decorelink.sdk.callback.enmu

/**
 * The type of a result from the core. A server answer carries its request's command byte (see
 * RequestPathType).
 */
enum class CmdType(val type: Int) {
    KEY_OPEN(0x01),
    KEY_SHARED(0x02),
    KEY_UPDATE(0x03),
    ACTIVATION_DEVICE(0x04),
    KEY_REVOKE(0x09),
    PERSONAL_INFO_SET(0x0A),
    CALIBRATION_DATA_IS_EXIST(0x0B),
    LOGIN(0x21),
    USER_REGISTER(0x22),
    USER_SET(0x23),
    //车辆状态
    VEHICLE_STATE(0x31),
    //车控提醒
    CAR_REMIND(0x32),
    /**
     * -1 is never a real type, so UNKNOWN cannot collide with one.
     */
    UNKNOWN(-1);

    companion object {
        @JvmStatic
        fun of(type: Int): CmdType = entries.firstOrNull { it.type == type } ?: UNKNOWN
    }
}
