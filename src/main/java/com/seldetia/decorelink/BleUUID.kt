package com.seldetia.decorelink

import java.util.UUID

/**
 * The car's GATT layout: the write and data characteristics sit under serviceUUID, the bond
 * characteristic under serviceBondUUID.
 */
val serviceUUID: UUID = UUID.fromString("0000fd00-0000-1000-8000-00805f9b34fb")

//App写入特征
val writeCharacteristicUUID: UUID = UUID.fromString("0000fd01-0000-1000-8000-00805f9b34fb")

//数据通知特征
val characteristicUUID: UUID = UUID.fromString("0000fd02-0000-1000-8000-00805f9b34fb")

//配对服务
val serviceBondUUID: UUID = UUID.fromString("0000fe00-0000-1000-8000-00805f9b34fb")

//配对通知特征
val characteristicBondUUID: UUID = UUID.fromString("0000fe01-0000-1000-8000-00805f9b34fb")
