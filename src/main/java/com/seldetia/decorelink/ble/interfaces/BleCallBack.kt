package com.seldetia.decorelink.ble.interfaces

import com.seldetia.decorelink.base.bean.ScanDevice

/**
 * Connect, disconnect and bonding status all arrive through this.
 */
interface BleCallBack {
    /**
     * The device with its current status; null when there is none.
     */
    fun result(device: ScanDevice?)
}
