package com.welsavel.ignite.cl.aidl.client.common

/** Options of an install request; each declared property is sent as "requestConfig" JSON. */
class RequestConfig
