package com.seldetia.decorelink.base.util

/**
 * A task with a name, logged when the pool runs it.
 */
abstract class CustomRunnable(val name: String) : Runnable
