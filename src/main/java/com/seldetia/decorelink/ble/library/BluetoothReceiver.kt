/*
 * Watches the system Bluetooth adapter turning on and off, records the result on
 * DLEngine.instance.bleState, and passes it on to named listeners. The receiver registers itself
 * in its constructor, so creating an instance is enough to start receiving; a registration failure
 * is only printed. Listeners are keyed by name, so registering the same name replaces the previous
 * listener and passing null removes it.
 */
package com.seldetia.decorelink.ble.library

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import com.seldetia.decorelink.DLEngine
import com.seldetia.decorelink.base.util.BluetoothUtils
import com.seldetia.decorelink.ble.interfaces.BluetoothStateChangeListener

class BluetoothReceiver : BroadcastReceiver() {
    /**
     * listener map
     */
    private val listeners = mutableMapOf<String, BluetoothStateChangeListener>()

    /**
     * listeners is declared above this block, so the map already exists if a broadcast arrives
     * right after registration.
     */
    init {
        try {
            BluetoothUtils.registerReceiver(this, getIntentFilter())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Receiver intent filter
     * @return
     */
    private fun getIntentFilter(): IntentFilter {
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        return filter
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action.isNullOrEmpty()) {
            return
        }
        //系统蓝牙开关状态监听
        if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
            // The default of 0 matches neither STATE_OFF nor STATE_ON, so a missing extra leaves
            // bleState unchanged, but listeners are still notified with false.
            val blueToothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
            when (blueToothState) {
                BluetoothAdapter.STATE_OFF -> {
                    Log.d("系统蓝牙状态", "已经关闭")
                    // 2：蓝牙关闭
                    DLEngine.instance.bleState = 2
                }
                BluetoothAdapter.STATE_ON -> {
                    Log.d("系统蓝牙状态", "已经打开")
                    // 3：蓝牙打开
                    DLEngine.instance.bleState = 3
                }
                else -> {}
            }
            // This runs on every state change, including the transitional turning-on and
            // turning-off states, and each of those is reported as false. Only STATE_ON produces
            // true.
            listeners.values.forEach {
                it.onBluetoothStateChange(blueToothState == BluetoothAdapter.STATE_ON)
            }
        }
    }

    /**
     * 注册或移除
     * @param name      name
     * @param listener  listener
     */
    fun register(name: String, listener: BluetoothStateChangeListener?) {
        if (null == listener) {
            listeners.remove(name)
            return
        }
        listeners[name] = listener
    }
}
