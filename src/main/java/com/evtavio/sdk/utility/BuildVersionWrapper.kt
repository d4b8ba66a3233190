/*
 * Returns the device's API level through IBuildVersion instead of having callers read
 * Build.VERSION directly.
 */
package com.evtavio.sdk.utility

import android.os.Build
import com.evtavio.sdk.interfaces.utility.IBuildVersion

class BuildVersionWrapper : IBuildVersion {
    override fun getSDKInt(): Int {
        return Build.VERSION.SDK_INT
    }
}
