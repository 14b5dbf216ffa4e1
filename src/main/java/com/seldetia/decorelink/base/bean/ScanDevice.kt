package com.seldetia.decorelink.base.bean

import android.bluetooth.le.ScanResult
import com.seldetia.decorelink.base.util.TlvParseUtil

/**
 * A car found by the scan. status: 0x10 connected, 0x20 not connected, then 16, 3, 4 or 32 while
 * connecting; bondStatus: 0x02 bonded, 0 not.
 */
class ScanDevice() {
    var device: ScanResult? = null
    var mac: String? = null
    var vin: String? = null
    var status: Int = 0
    var bondStatus: Int = 0

    /**
     * mac and vin come from the scan; status and bondStatus stay 0 until the caller sets them.
     */
    constructor(result: ScanResult) : this() {
        device = result
        mac = result.device.address
        // A record without the VIN field leaves vin empty.
        vin = TlvParseUtil.getVinByDevice(TlvParseUtil.getLTVList(result.scanRecord?.bytes))
    }
}
