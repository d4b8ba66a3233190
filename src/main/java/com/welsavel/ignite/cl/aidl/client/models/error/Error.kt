package com.welsavel.ignite.cl.aidl.client.models.error

/**
 * The description of an error. Each error has a code, message, and **taskId** and **partnerMetaData** from **Request** caused it.
 */
open class Error(val code: Int, val message: String?, var taskId: String?, var partnerMetaData: String?)
