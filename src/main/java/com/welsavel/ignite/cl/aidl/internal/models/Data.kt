package com.welsavel.ignite.cl.aidl.internal.models

import org.json.JSONObject

/** The envelope of a service reply: the payload under "data", and the request's ids beside it. */
class Data(val jsonData: String, val taskId: String?, val partnerMetadata: String?) {
    companion object {
        @JvmStatic
        fun fromJson(json: String): Data {
            val o = JSONObject(json)
            return Data(
                o.optJSONObject("data")?.toString() ?: "{}",
                if (o.isNull("taskId")) null else o.getString("taskId"),
                if (o.isNull("partnerMetadata")) null else o.getString("partnerMetadata")
            )
        }
    }
}
