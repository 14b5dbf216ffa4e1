/*
 * Receives each car the scan finds, or a message when the scan fails.
 */
package com.seldetia.decorelink.ble.interfaces

import com.seldetia.decorelink.base.bean.ScanDevice

interface BleScanResult {
    fun onScanResult(device: ScanDevice)

    fun onError(msg: String)
}
