/*
 * Integer codes for task states; no constant here takes the value 2.
 */
package com.welsavel.ignite.cl.aidl.client.models

object StatusCode {
    const val IN_PROGRESS = 0
    const val STARTED = 1
    const val FINISHED = 3
    const val FAILED = 4
    const val CANCELLED = 5
    const val QUEUED = 6
    const val POSTPONED = 7
}
