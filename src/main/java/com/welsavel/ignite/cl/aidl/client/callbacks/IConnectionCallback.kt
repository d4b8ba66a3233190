package com.welsavel.ignite.cl.aidl.client.callbacks

/**
 * The Connection callback.
 * This interface allows client application communicate with Engine over AIDL.
 */
interface IConnectionCallback {

    /**
     * To get the status of connection between client application and Engine Service.
     */
    fun onConnected()

    /**
     * To get the status of disconnection between client application and Engine Service.
     * @param message - error in String
     */
    fun onDisconnected(message: String? = null)
}
