package com.seldetia.decorelink.base.util

/**
 * Marks a call that needs the app's Bluetooth permissions.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class BluetoothRequestPermission
