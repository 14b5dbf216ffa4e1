/*
 * Stand-in for the BLE library that the SDK was written against (not served by the registries
 * here): the status codes and types that the SDK's code names.
 */
package com.seldetia.decorelink.ble.blessed

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.le.AdvertiseCallback

/**
 * GATT status of one operation, as the stack reports it.
 */
enum class GattStatus(val value: Int) {
    SUCCESS(0x00),
    REQUEST_NOT_SUPPORTED(0x06),
    ERROR(0x85),
    FAILURE(0x101),
    UNKNOWN_STATUS_CODE(0xFFFF);

    companion object {
        /**
         * Codes not listed here, such as 0x01, give UNKNOWN_STATUS_CODE in this stub; the
         * library's enum names many more GATT codes.
         */
        fun fromValue(value: Int) = entries.firstOrNull { it.value == value } ?: UNKNOWN_STATUS_CODE
    }
}

/**
 * Why a link ended or failed: HCI error codes from the Bluetooth core specification, plus the
 * stack's own code for a client that could not be registered.
 */
enum class HciStatus(val value: Int) {
    SUCCESS(0x00),
    AUTHENTICATION_FAILURE(0x05),
    CONNECTION_TIMEOUT(0x08),
    REMOTE_USER_TERMINATED_CONNECTION(0x13),
    CONNECTION_TERMINATED_BY_LOCAL_HOST(0x16),
    ADVERTISING_TIMEOUT(0x3C),
    CONNECTION_FAILED_ESTABLISHMENT(0x3E),
    FAILURE_REGISTERING_CLIENT(0x101),
    UNKNOWN_STATUS_CODE(0xFFFF);

    companion object {
        fun fromValue(value: Int) = entries.firstOrNull { it.value == value } ?: UNKNOWN_STATUS_CODE
    }
}

enum class WriteType(val value: Int) {
    WITHOUT_RESPONSE(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
}

/**
 * Why advertising did not start, from AdvertiseCallback's error codes.
 */
enum class AdvertiseError(val value: Int) {
    DATA_TOO_LARGE(AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE),
    TOO_MANY_ADVERTISERS(AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS),
    ALREADY_STARTED(AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED),
    INTERNAL_ERROR(AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR),
    FEATURE_UNSUPPORTED(AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED);

    companion object {
        fun fromValue(value: Int) = entries.firstOrNull { it.value == value } ?: INTERNAL_ERROR
    }
}
