/*
 * Exception whose two constructors take a message and, optionally, a cause; both may be null.
 */
package com.welsavel.ignite.cl.aidl.exceptions

/**
 * To handle the Exceptions
 */
class IgniteServiceSdkException: Exception {
    constructor(message: String?) : super(message) {}
    constructor(message: String?, throwable: Throwable?) : super(message, throwable) {}
}
