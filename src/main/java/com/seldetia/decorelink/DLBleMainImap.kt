/*
 * Drives a single BLE link through a central manager: it scans for matching devices, connects to
 * one, writes to it and passes incoming notifications on to registered listeners. A connection
 * moves through a chain of callbacks. connectBle starts an auto-connect, and onServicesDiscovered
 * then requests the MTU. onMtuChanged enables notify on the bond characteristic, and
 * onNotificationStateUpdate then enables notify on the data characteristic. Every step records its
 * result in the shared bleInfo, whose status and bondStatus are read by writeData and
 * isConnectBleStatus. Data notifications go through a blocking queue to one consumer thread
 * started in init. When system Bluetooth is off, scan and connect register a state listener, turn
 * Bluetooth on and retry themselves.
 */
package com.seldetia.decorelink

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresPermission
import com.seldetia.decorelink.base.bean.NotifyBean
import com.seldetia.decorelink.base.bean.ScanDevice
import com.seldetia.decorelink.base.util.BluetoothRequestPermission
import com.seldetia.decorelink.base.util.BluetoothUtils
import com.seldetia.decorelink.base.util.HexUtil
import com.seldetia.decorelink.base.util.LogUtil
import com.seldetia.decorelink.base.util.TlvParseUtil
import com.seldetia.decorelink.ble.blessed.BluetoothCentralManager
import com.seldetia.decorelink.ble.blessed.BluetoothCentralManagerCallback
import com.seldetia.decorelink.ble.blessed.BluetoothPeripheral
import com.seldetia.decorelink.ble.blessed.BluetoothPeripheralCallback
import com.seldetia.decorelink.ble.blessed.GattStatus
import com.seldetia.decorelink.ble.blessed.HciStatus
import com.seldetia.decorelink.ble.blessed.WriteType
import com.seldetia.decorelink.ble.interfaces.BleCallBack
import com.seldetia.decorelink.ble.interfaces.BleChangeStatus
import com.seldetia.decorelink.ble.interfaces.BleScanResult
import com.seldetia.decorelink.ble.interfaces.BleStateCallBack
import com.seldetia.decorelink.ble.interfaces.BluetoothStateChangeListener
import com.seldetia.decorelink.ble.interfaces.DeCoreLinkBleSDKCallBack
import com.seldetia.decorelink.ble.library.BleAdvUtil
import com.seldetia.decorelink.ble.library.BluetoothReceiver
import com.seldetia.decorelink.sqlite.bean.FaultLogErrorID
import com.seldetia.decorelink.sqlite.bean.FaultLogUtils
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/**
 * Connection state lives in one bleInfo, so one instance tracks one device at a time. Every
 * listener slot except sdkNotify holds a single callback.
 */
class DLBleMainImap : DeCoreLinkBleSDKCallBack {

    companion object {
        //从外设进行读取
        const val ARG_READ = 2

        //通过BLE App配对
        const val ARG_BOND = 1

        /**
         * Requested as soon as services are discovered. The notify chain continues only when
         * onMtuChanged reports SUCCESS.
         */
        const val MTU = 160

        /**
         * onDiscoveredPeripheral compares these against the hex string of the raw scan record. A
         * device is reported only if that string starts with either prefix.
         */
        const val ANDROID_BOARD = "0201061009"
        const val ANDROID_BOARD2 = "1009"
    }

    //蓝牙连接信息
    @Volatile
    var bleInfo: ScanDevice? = null
    /**
     * Registered under this class's name with a state listener while Bluetooth is off. It is
     * registered again under the same key with a null listener once Bluetooth reports on.
     */
    private val bleReceiver = BluetoothReceiver()

    //扫描结果回调
    private var scanCallback: BleScanResult? = null

    //用于发送广播
    private val advUtil = BleAdvUtil()

    //连接状态监听
    var bleConnectStatusListener: BleCallBack? = null

    //蓝牙状态监听
    var bleStateListener: BleStateCallBack? = null

    //配对状态监听
    var bondListener: BleCallBack? = null

    //断开连接回调
    var disConnectCallBack: BleCallBack? = null

    //连接回调
    var connectCallBack: BleCallBack? = null

    //对外三方Sdk回调
    private val sdkNotify = CopyOnWriteArrayList<BleChangeStatus>()

    //蓝牙通知的阻塞队列
    private val bleBlockingQueue = LinkedBlockingQueue<NotifyBean>()

    //蓝牙中心管理
    private var centralManager: BluetoothCentralManager? = null

    @BluetoothRequestPermission
    @SuppressLint("MissingPermission")
    override fun scan(bleScanResult: BleScanResult) {
        if (!BluetoothUtils.isBleSupported) {
            FaultLogUtils.communicationFaultLog(FaultLogErrorID.BLUETOOTH_NOT_SUPPORT)
            // Returns straight away, so scanCallback is not replaced when BLE is unsupported.
            return bleScanResult.onError("扫描失败，当前设备不支持蓝牙")
        }

        //当前系统蓝牙未启用，注册广播等待重新扫描
        if (!BluetoothUtils.isBluetoothEnabled) {
            // The retry calls scan again, so the support and enabled checks run a second time
            // before any scan starts.
            val bluetoothStateListener = object : BluetoothStateChangeListener {
                override fun onBluetoothStateChange(isOpen: Boolean) {
                    if (isOpen) {
                        bleReceiver.register(this@DLBleMainImap.javaClass.name, null)
                        scan(bleScanResult)
                    } else {
                        FaultLogUtils.communicationFaultLog(FaultLogErrorID.BLUETOOTH_NOT_OPEN)
                    }
                }
            }
            bleReceiver.register(javaClass.name, bluetoothStateListener)
            BluetoothUtils.openBluetooth()
            return
        }

        // Stored only after both checks pass. onDiscoveredPeripheral delivers every matching
        // device through this callback until another scan replaces it. If centralManager is null,
        // nothing is scanned and the callback is never called.
        scanCallback = bleScanResult
        centralManager?.scanForPeripheralsWithServices(
            arrayOf(
                serviceUUID
            )
        )
    }

    @RequiresPermission("android.permission.BLUETOOTH_SCAN")
    override fun stopScan() {
        centralManager?.stopScan()
        LogUtil.log("停止扫描")
    }

    /**
     * 连接设备
     */
    @Synchronized
    @BluetoothRequestPermission
    @SuppressLint("MissingPermission")
    override fun connectBle(connDevice: ScanDevice?, response: BleCallBack?) {
        // The same response callback receives failures here and later receives progress from the
        // connection chain. Callers tell the two apart by the device's status, which these early
        // returns leave unchanged.
        if (!BluetoothUtils.isBleSupported) {
            LogUtil.log("当前设备不支持蓝牙")
            FaultLogUtils.communicationFaultLog(FaultLogErrorID.BLUETOOTH_NOT_SUPPORT)
            response?.result(connDevice)
            return
        }

        // A null connDevice also ends here, because its vin reads as null.
        if (connDevice?.vin.isNullOrEmpty()) {
            LogUtil.log("vin为空，无法连接")
            response?.result(connDevice)
            return
        }

        LogUtil.log("开始连接蓝牙:${connDevice?.mac}")

        // Stored before the Bluetooth check, so the callback chain and a deferred retry both work
        // on this device. Each later call overwrites it.
        this.bleInfo = connDevice
        this.connectCallBack = response

        //当前系统蓝牙未启用，注册广播等待重新连接
        if (!BluetoothUtils.isBluetoothEnabled) {
            val bluetoothStateListener = object : BluetoothStateChangeListener {
                override fun onBluetoothStateChange(isOpen: Boolean) {
                    if (isOpen) {
                        bleReceiver.register(this@DLBleMainImap.javaClass.name, null)
                        if (bleInfo != null) {
                            // The retry uses bleInfo, not connDevice. If another connect call ran
                            // while Bluetooth was off, the newest device is connected.
                            connectBle(bleInfo, response)
                        }
                    } else {
                        LogUtil.log("系统蓝牙关闭，无法连接BLE")
                        FaultLogUtils.communicationFaultLog(FaultLogErrorID.BLUETOOTH_NOT_OPEN)
                        response?.result(bleInfo)
                    }
                }
            }
            bleReceiver.register(javaClass.name, bluetoothStateListener)
            BluetoothUtils.openBluetooth()
            return
        }

        try {
            // A null mac becomes an empty string. Any exception from the lookup or the connect is
            // reported through response with the current bleInfo.
            val peripheral = centralManager?.getPeripheral(connDevice?.mac ?: "")
            peripheral?.let {
                // From here on, results arrive only through peripheralCallback and
                // bluetoothCentralManagerCallback.
                centralManager?.autoConnectPeripheral(it, peripheralCallback)
            }
        } catch (ex: Exception) {
            response?.result(this.bleInfo)
        }
    }

    /**
     * 主动断开连接,获取回调
     */
    override fun disConnectBle(callBack: BleCallBack?) {
        LogUtil.log("开始断开蓝牙")
        this.disConnectCallBack = callBack

        // With no connected peripherals, the callback gets a new, empty ScanDevice instead of
        // bleInfo. No disconnect event will follow in that case.
        if (centralManager?.connectedPeripherals?.isEmpty()!!) {
            //未连接外设状态，直接发送断开连接回调
            disConnectCallBack?.result(ScanDevice())
        } else {
            // DLEngine is told first. The actual cancel runs 500 ms later on the main looper.
            DLEngine.instance.bleWillDisconnect()
            //延迟500ms后断开连接
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    // The mac is read when the delay fires, not when disconnect was requested.
                    // disConnectCallBack is then answered from onDisconnectedPeripheral.
                    bleInfo?.mac?.let {
                        centralManager?.getPeripheral(it)?.run {
                            centralManager?.cancelConnection(this)
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }, 500L)
        }
    }


    /**
     * 开启广播
     */
    override fun startAdv(timeoutMillis: Int, callBack: ((Boolean, String) -> Unit)?) {
        // Advertising uses a fixed mode, power and no connections. Only the timeout comes from the
        // caller.
        advUtil.startAdv(
            AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY, AdvertiseSettings.ADVERTISE_TX_POWER_HIGH,
            false, timeoutMillis, callBack
        )
    }

    /**
     * 关闭广播
     */
    override fun closeAdv() {
        // Also called on every disconnect, so advertising never outlives a link.
        advUtil.stopAdvertise()
    }

    /**
     * 广播状态
     * true 在广播
     * false 未在广播
     */
    override fun advStatus(): Boolean = advUtil.isOpen

    /**
     * App发送蓝牙消息
     */
    override fun writeData(datas: ByteArray?) {
        // 32：已断开
        if (bleInfo != null && bleInfo!!.status != 32) {
            // When bleInfo is null or its status is 32, the data is dropped without a log. A null
            // datas array is written as an empty array.
            try {
                val peripheral = centralManager?.getPeripheral(bleInfo?.mac ?: "")
                peripheral?.run {
                    if (getCharacteristic(serviceUUID, writeCharacteristicUUID) == null) {
                        LogUtil.log("未找到写入特征")
                    } else {
                        // Written without response, so nothing confirms delivery. Exceptions are
                        // only logged.
                        writeCharacteristic(
                            serviceUUID, writeCharacteristicUUID,
                            datas ?: byteArrayOf(), WriteType.WITHOUT_RESPONSE
                        )
                    }
                }

            } catch (ex: Exception) {
                LogUtil.log("发送消息失败")
                ex.printStackTrace()
            }
        }
    }

    /**
     * True only for status 16, set after service discovery, or 3, set after the data notify is
     * enabled. For example, 4 (notify failed) or 32 (disconnected) both return false.
     */
    override fun isConnectBleStatus(): Boolean {
        return if (bleInfo == null) false else
            listOf(
                16, 3
            ).contains(bleInfo!!.status)
    }

    /**
     * 注册连接状态回调
     */
    override fun addConnStatusCallBack(callBack: BleCallBack?) {
        // Passing null clears the single slot. Registering replaces any earlier listener.
        LogUtil.log(if (callBack != null) "App注册蓝牙状态回调" else "App注销蓝牙状态回调")
        this.bleConnectStatusListener = callBack
    }

    /**
     * 注册蓝牙状态监听
     */
    override fun addBleStateCallBack(callBack: BleStateCallBack?) {
        // A single slot that receives the raw adapter state from onBluetoothAdapterStateChanged.
        this.bleStateListener = callBack
    }

    /**
     * 添加SDK配对的监听
     */
    override fun addBondStatusCallBack(callBack: BleCallBack?) {
        // A single slot that receives bleInfo after each bond state change.
        this.bondListener = callBack
    }

    /**
     * 添加蓝牙回调
     */
    override fun addSdkNotifyData(valueChange: BleChangeStatus) {
        // Duplicates are allowed. A listener added twice gets each notification twice, and each
        // remove takes out one occurrence.
        sdkNotify.add(valueChange)
    }

    /**
     * 删除蓝牙回调
     */
    override fun removeSdkNotifyData(valueChange: BleChangeStatus) {
        sdkNotify.remove(valueChange)
    }

    /**
     * 蓝牙发送消息回调
     */
    fun notifyData(character: UUID?, value: ByteArray?) {
        // Runs on the consumer thread started by startThread, not on the main thread.
        LogUtil.log("收到蓝牙原始数据内容: ${HexUtil.toHexString(value)}")
        // sdkNotify is copied on write, so listeners may be added or removed, even by a listener
        // itself, while the consumer thread delivers.
        for (listener in sdkNotify) {
            listener.notifyData(character, value)
        }
    }

    //线程队列消费通知
    private fun startThread() {
        // One consumer per instance. Notifications are delivered one at a time, in the order
        // onCharacteristicUpdate queued them.
        thread(start = true) {
            while (true) {
                // Blocks until onCharacteristicUpdate offers a bean.
                val bean = bleBlockingQueue.take()
                notifyData(bean.character, bean.value)
            }
        }
    }

    /**
     * Passed to the central manager in init together with a main-looper Handler.
     */
    private val bluetoothCentralManagerCallback = object : BluetoothCentralManagerCallback {

        @SuppressLint("MissingPermission")
        @BluetoothRequestPermission
        override fun onDiscoveredPeripheral(peripheral: BluetoothPeripheral, scanResult: ScanResult) {
            // Unnamed devices and devices whose record hex starts with neither prefix are skipped
            // silently.
            if (scanResult.device.name.isNullOrEmpty() ||
                !(HexUtil.toHexString(scanResult.scanRecord?.bytes).startsWith
                    (ANDROID_BOARD) ||
                        HexUtil.toHexString(scanResult.scanRecord?.bytes).startsWith
                            (ANDROID_BOARD2))
            ) {

                return
            }
            //扫描到设备的回调
            LogUtil.log("扫描到设备，名称:${scanResult.device.name} mac:${scanResult.device.address}")
            // If scan never stored a callback, matching devices are only logged.
            scanCallback?.let {
                TlvParseUtil.setBleScanResult(
                    true,
                    scanResult,
                    it
                )
            }
        }

        override fun onConnectedPeripheral(peripheral: BluetoothPeripheral) {
            //已连接
            LogUtil.log("已连接")
        }

        // Each HCI status is logged to the fault log first. The shared state is then reset the
        // same way for every status.
        override fun onDisconnectedPeripheral(peripheral: BluetoothPeripheral, status: HciStatus) {
            LogUtil.log("已断开:status=${status.value}")

            when (status.value) {
                HciStatus.CONNECTION_FAILED_ESTABLISHMENT.value -> {
                    //连接建立失败
                    FaultLogUtils.communicationFaultLog(FaultLogErrorID.BLUETOOTH_DISCONNECT_ERROR)
                }
                HciStatus.AUTHENTICATION_FAILURE.value -> {
                    //配对失败
                    FaultLogUtils.communicationFaultLog(FaultLogErrorID.BLUETOOTH_CONNECT_ERROR)
                }
                HciStatus.CONNECTION_TERMINATED_BY_LOCAL_HOST.value -> {
                    //App忽略错误
                    FaultLogUtils.communicationFaultLog(FaultLogErrorID.BLUETOOTH_IGNORED)
                }
                HciStatus.CONNECTION_TIMEOUT.value -> {
                    //连接超时
                    FaultLogUtils.communicationFaultLog(FaultLogErrorID.BLUETOOTH_CONNECT_TIMEOUT)
                }
                else -> {
                    //蓝牙连接断开
                    FaultLogUtils.communicationFaultLog(FaultLogErrorID.BLUETOOTH_CLOSED)
                }
            }

            // Status 32 and engine bleState 1 are the disconnected markers. writeData and
            // isConnectBleStatus read status 32, and onServicesDiscovered sets bleState back to 0.
            closeAdv()
            // 32：已断开
            bleInfo?.status = 32


            //更新蓝牙断开状态到DLEngine
            DLEngine.instance.bleState = 1
            //连接回调
            disConnectCallBack?.result(bleInfo)
            // Both the disconnect callback and the status listener get the same bleInfo with
            // status 32.
            bleConnectStatusListener?.result(bleInfo)
            // Runs before the status filter below, so the cache is cleared for every disconnect.
            peripheral.clearServicesCache()


            // These statuses still pass through all the state updates above. Only the engine's BLE
            // log is skipped.
            if (arrayOf(HciStatus.FAILURE_REGISTERING_CLIENT, HciStatus.UNKNOWN_STATUS_CODE, HciStatus.SUCCESS).contains(status)) {
                //这些状态不上报
                return
            }
            // Every other status value is passed to the engine's log.
            DLEngine.instance.updateBleLog(status.value)
        }

        // Only fault logging happens here. Neither bleInfo nor any listener is touched, and
        // SUCCESS logs nothing.
        override fun onConnectionFailed(peripheral: BluetoothPeripheral, status: HciStatus) {
            //连接失败
            LogUtil.log("连接失败:${status.name}-${status.value}")

            when (status) {
                HciStatus.ADVERTISING_TIMEOUT -> {
                    //连接超时
                    FaultLogUtils.communicationFaultLog(FaultLogErrorID.BLUETOOTH_CONNECT_TIMEOUT)
                }
                HciStatus.SUCCESS -> {

                }
                else -> {
                    //连接异常
                    FaultLogUtils.communicationFaultLog(FaultLogErrorID.BLUETOOTH_CONNECT_ERROR)
                }
            }
        }

        override fun onBluetoothAdapterStateChanged(state: Int) {
            bleStateListener?.result(state)
        }
    }

    /**
     * Handed to autoConnectPeripheral. Its callbacks form the connect chain and deliver data to
     * the queue.
     */
    private val peripheralCallback = object : BluetoothPeripheralCallback {

        // Listeners see status 16 here, before the MTU and notify steps finish. A second result
        // with status 3 or 4 follows when the data notify is set up.
        override fun onServicesDiscovered(peripheral: BluetoothPeripheral) {
            // 开始协商MTU
            peripheral.requestMtu(MTU)

            // 服务发现完成
            bleInfo?.status = 16
            // 0 marks connected. onDisconnectedPeripheral sets 1.
            DLEngine.instance.bleState = 0
            connectCallBack?.result(bleInfo)
            bleConnectStatusListener?.result(bleInfo)
        }

        // Also fires for the bond characteristic enabled in onMtuChanged. That update triggers
        // enabling notify on the data characteristic.
        override fun onNotificationStateUpdate(
            peripheral: BluetoothPeripheral,
            characteristic: BluetoothGattCharacteristic, status: GattStatus
        ) {
            //监听成功告诉App
            LogUtil.log("${characteristic.uuid} 监听成功？${status == GattStatus.SUCCESS}")

            // The GattStatus of the bond notify is not checked, so the chain continues even if
            // that step failed.
            if (characteristic.uuid == characteristicBondUUID) {
                // A missing service is only logged, and setNotify is still attempted below.
                if (peripheral.getService(serviceUUID) == null) {
                    LogUtil.log("没有发现收发服务，service列表：")
                    peripheral.services.forEach {
                        LogUtil.log("${it.uuid}")
                    }
                } else if (peripheral.getCharacteristic(serviceUUID, characteristicUUID) == null) {
                    LogUtil.log("没找到收发特征，尝试直接监听")
                    FaultLogUtils.communicationFaultLog(FaultLogErrorID.BLUETOOTH_INIT_ERROR)
                    return
                }
                peripheral.setNotify(serviceUUID, characteristicUUID, true)
            }

            // Ends the connect chain with 3 on success or 4 on failure. Both results go to the
            // connect callback and the status listener.
            if (characteristic.uuid == characteristicUUID) {
                if (status == GattStatus.SUCCESS) {
                    bleInfo?.status = 3
                } else {
                    bleInfo?.status = 4
                    FaultLogUtils.communicationFaultLog(FaultLogErrorID.BLUETOOTH_LISTENER_ERROR)
                }

                connectCallBack?.result(bleInfo)
                bleConnectStatusListener?.result(bleInfo)
            }
        }

        override fun onCharacteristicUpdate(
            peripheral: BluetoothPeripheral,
            value: ByteArray,
            characteristic: BluetoothGattCharacteristic, status: GattStatus
        ) {
            //监听属性标识变化，不是返回结果
            val valueHex = HexUtil.toHexString(value)
            // Bond characteristic updates are only logged. Every other update is queued under
            // characteristicUUID, whatever UUID it actually came from. offer on this unbounded
            // queue does not block.
            if (characteristic.uuid == characteristicBondUUID) {
                LogUtil.log("收到配对状态消息：$valueHex")
            } else {
                LogUtil.log("收到蓝牙发送消息：$valueHex")
                //投入通知队列
                bleBlockingQueue.offer(
                    NotifyBean(
                        characteristicUUID,
                        value
                    )
                )
            }
        }

        override fun onMtuChanged(peripheral: BluetoothPeripheral, mtu: Int, status: GattStatus) {
            super.onMtuChanged(peripheral, mtu, status)
            // A failed MTU request stops the chain here, so bleInfo stays at status 16.
            if (status == GattStatus.SUCCESS) {
                LogUtil.log("MTU协商成功，开始打开notify")

                // A missing bond service is only logged, and setNotify is still attempted.
                if (peripheral.getService(serviceBondUUID) == null) {
                    LogUtil.log("没有发现配对服务，service列表：")
                    peripheral.services.forEach {
                        LogUtil.log("${it.uuid}")
                    }
                } else if (peripheral.getCharacteristic(serviceBondUUID, characteristicBondUUID) == null) {
                    LogUtil.log("没找到配对特征，尝试直接监听")
                    FaultLogUtils.communicationFaultLog(FaultLogErrorID.BLUETOOTH_INIT_ERROR)
                    // A missing bond characteristic stops the chain before the data notify step.
                    return
                }
                //只开启打开配对通知,其他的协议开启通知
                peripheral.setNotify(serviceBondUUID, characteristicBondUUID, true)
            } else {
                LogUtil.log("MTU协商失败，连接可能已断开")
            }
        }

        override fun onConnectionUpdated(
            peripheral: BluetoothPeripheral,
            interval: Int,
            latency: Int,
            timeout: Int,
            status: GattStatus
        ) {
            // Logged only. The parameters are not stored.
            super.onConnectionUpdated(peripheral, interval, latency, timeout, status)
            LogUtil.log("蓝牙外设连接参数改变，interval = $interval,latency = $latency,status = $status")
        }

        // Bond status codes used here: 4 when bonding starts, 2 when it succeeds, 3 when it fails,
        // and 0 when the bond is lost.
        override fun onBondingStarted(peripheral: BluetoothPeripheral) {
            changeBondStatus(4)
        }

        override fun onBondingSucceeded(peripheral: BluetoothPeripheral) {
            changeBondStatus(2)
        }

        override fun onBondingFailed(peripheral: BluetoothPeripheral) {
            changeBondStatus(3)
        }

        override fun onBondLost(peripheral: BluetoothPeripheral) {
            changeBondStatus(0)
        }
    }

    /**
     * Runs after the property initializers, so both callback objects already exist when the
     * manager is built. Each instance starts its own consumer thread here.
     */
    init {
        centralManager = BluetoothCentralManager(
            BluetoothUtils.context,
            bluetoothCentralManagerCallback,
            Handler(Looper.getMainLooper())
        )
        startThread()
    }

    /**
     * Reports to bondListener and connectCallBack but not to bleConnectStatusListener. Nothing is
     * reported if bleInfo is null except a null result.
     */
    private fun changeBondStatus(status: Int) {
        bleInfo?.bondStatus = status
        bondListener?.result(bleInfo)
        connectCallBack?.result(bleInfo)
    }
}
