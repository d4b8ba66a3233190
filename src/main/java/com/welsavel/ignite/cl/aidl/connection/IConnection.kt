package com.welsavel.ignite.cl.aidl.connection

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback

/**
 * connect requires a callback, but disconnect accepts null, so a disconnect may have no callback
 * to report to.
 */
interface IConnection {
    /**
     * To connect to Engine Service
     *
     * @param callback Indicating the connect status
     */
    fun connect(callback: IConnectionCallback)

    /**
     * To disconnect client with Engine Service
     *
     * @param callback Indicating the disconnect status
     */
    fun disconnect(callback: IConnectionCallback?)
}
