/*
 * Receives broadcasts listing changed properties and forwards each name, with the receiving
 * context, to VastIcon.onPropertyChanged, one call per entry in list order.
 */
package com.welsavel.ignite.cl.aidl.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import kj.VastIcon

class PropertyChangedBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        Log.d("[AIDL]", "PropertyChangedBroadcastReceiver ${intent?.action}")
        // A null intent is only logged, and nothing else runs.
        intent?.let {
            val changedProperties = intent.getStringArrayListExtra("PROPERTIES_CHANGED")
            Log.d("[AIDL]", "PropertyChangedBroadcastReceiver: Property Changed : $changedProperties")
            // A missing or empty PROPERTIES_CHANGED extra results in no calls.
            if (!changedProperties.isNullOrEmpty()) {
                for (properties in changedProperties) {
                    VastIcon.onPropertyChanged(context, properties)
                }
            }
        }
    }
}
