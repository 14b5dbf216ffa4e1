/*
 * Keeps a cache of BLE scan results keyed by device address and splits raw advertising data into
 * length-prefixed records. setBleScanResult refreshes or adds cached entries and reports them
 * through the callback. getLTVList produces the record list that getVinByDevice and getRandom read
 * fields from.
 */
package com.seldetia.decorelink.base.util

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import com.seldetia.decorelink.base.bean.ScanDevice
import com.seldetia.decorelink.ble.interfaces.BleScanResult
import java.io.UnsupportedEncodingException

object TlvParseUtil {


    /**
     * devices and devicesMac are parallel lists: the entry at an index in one belongs to the
     * address at the same index in the other. They are added to and cleared only together.
     */
    var devices = ArrayList<ScanDevice>()
    var devicesMac = ArrayList<String>()
    fun clearCache(){
        devices.clear()
        devicesMac.clear()
    }

    /**
     * 设置蓝牙扫描结果
     */
    fun setBleScanResult(
        allowRepeat: Boolean,
        device: ScanResult,
        bleScanResult: BleScanResult
    ) {
        if (devicesMac.contains(device.device.address)) {//已缓存的设备：更新后仅在允许重复时回调
            val index = devicesMac.indexOf(device.device.address)
            val scanDevice: ScanDevice = devices[index]
            scanDevice.device = device
            //蓝牙连接状态：已连接0x10，未连接0x20
            scanDevice.status = if (BluetoothUtils.isDeviceConnected(scanDevice.mac)) 0x10 else 0x20
            //蓝牙配对状态：已配对0x02
            scanDevice.bondStatus =
                if (BluetoothUtils.getBondState(scanDevice.mac) == BluetoothDevice.BOND_BONDED) 0x02 else 0
            if (allowRepeat) {
                bleScanResult.onScanResult(scanDevice)
            }
        } else {
            // A new address is appended to both lists in the same step, which keeps the indexes
            // aligned, and it is always reported.
            val mac = device.device.address
            val scanDevice = ScanDevice(device)
            scanDevice.device = device
            //蓝牙连接状态：已连接0x10，未连接0x20
            scanDevice.status = if (BluetoothUtils.isDeviceConnected(scanDevice.mac)) 0x10 else 0x20
            //蓝牙配对状态：已配对0x02
            scanDevice.bondStatus =
                if (BluetoothUtils.getBondState(scanDevice.mac) == BluetoothDevice.BOND_BONDED) 0x02 else 0
            devices.add(scanDevice)
            devicesMac.add(mac)
            bleScanResult.onScanResult(scanDevice)
        }
    }


    /**
     * 解析LTV数据，并添加到List中
     */
    fun getLTVList(scanRecord: ByteArray?): List<ByteArray> {
        val listTLV: MutableList<ByteArray> = ArrayList()
        splitByte(scanRecord, listTLV)
        return listTLV
    }

    /**
     * 递归拆分数组
     */
    private fun splitByte(all: ByteArray?, list: MutableList<ByteArray>) {
        // Each record is one length byte followed by that many bytes, which hold the type and the
        // value. For [2,1,6,3,9,65,66] the result is [1,6] and then [9,65,66].
        if (all == null || all.size < 2) {
            return
        }
        val len = all[0].toInt()
        // Bytes are signed, so a length byte of 0 or one above 127 reads as zero or negative and
        // ends parsing. A length that runs past the end also ends parsing.
        if (len <= 0 || len + 1 > all.size) {
            return
        }
        val tagAndValue: ByteArray = ByteArrayUtil.subBytes(all, 1, len)
        list.add(tagAndValue)
        if (len < 2 || all.size <= len + 1) {
            return
        }
        splitByte(
            ByteArrayUtil.subBytes(all, len + 1, all.size - len - 1),
            list
        )
    }

    /**
     * VIN码
     */
    fun getVinByDevice(listTLV: List<ByteArray>?): String {
        if (listTLV == null || listTLV.size < 1) {
            return ""
        }
        var infoData: ByteArray? = null
        for (bs in listTLV) {
            // Uses the first record whose type byte is 9. For [9,65,32,66] the value decodes with
            // the default charset to "A B", and removing spaces gives "AB".
            if (bs[0].toInt() == 9) {
                infoData = bs
                break
            }
        }
        if (infoData == null || infoData.size < 2) {
            return ""
        }
        val subBytes: ByteArray = ByteArrayUtil.subBytes(infoData, 1, infoData.size - 1)
        var bytes2AscIi = ""
        try {
            bytes2AscIi = String(subBytes)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return Regex(" ").replace(bytes2AscIi, "")
    }

    /**
     * 蓝牙配对随机码
     */
    fun getRandom(listTLV: List<ByteArray>?): ByteArray {
        if (listTLV == null || listTLV.size < 4) {
            return ByteArray(0)
        }
        val bs = listTLV[3]
        // Reads the fourth record by position only. For a 5-byte record it returns the 3 bytes
        // from index 1 onward, which drops the type byte and the last byte.
        return if (bs.size <= 3) {
            ByteArray(0)
        } else ByteArrayUtil.subBytes(bs, 1, bs.size - 2)
    }
}
