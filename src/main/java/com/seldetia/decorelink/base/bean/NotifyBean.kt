package com.seldetia.decorelink.base.bean

import java.util.UUID

/**
 * One notification waiting in the BLE queue.
 */
class NotifyBean(val character: UUID?, val value: ByteArray?)
