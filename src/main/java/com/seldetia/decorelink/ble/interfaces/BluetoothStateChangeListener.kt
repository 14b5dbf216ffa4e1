package com.seldetia.decorelink.ble.interfaces

/**
 * 手机蓝牙开关状态改变监听
 */
interface BluetoothStateChangeListener {

    /**
     * 蓝牙开关状态发生变化
     * @param isOpen true：蓝牙打开    false ： 蓝牙关闭
     */
    fun onBluetoothStateChange(isOpen: Boolean)
}
