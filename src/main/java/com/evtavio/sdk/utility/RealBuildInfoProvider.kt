/*
 * Supplies the device model name from android.os.Build.
 */
package com.evtavio.sdk.utility

import android.os.Build

object RealBuildInfoProvider : BuildInfoProvider {
    override fun getModel(): String? = Build.MODEL
}
