package com.welsavel.ignite.cl.aidl.client.models

/**
 * The update of progress of operation of the current task.
 */
interface Progress {
    /**
     * Get the progress value of the current task.
     */
    fun getValue(): Double
    /**
     * The action is a raw Int; this interface enforces no range on it.
     */
    fun getAction(): Int
    /**
     * Get the partnerMetaData of the update.
     */
    fun getPartnerMetaData(): String?
}
