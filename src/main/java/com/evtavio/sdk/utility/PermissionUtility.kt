/*
 * Checks at runtime whether the app holds the FOREGROUND_SERVICE permission, which
 * hasBackgroundPermission reports on.
 */
package com.evtavio.sdk.utility

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.evtavio.sdk.interfaces.utility.IPermissionUtility

internal class PermissionUtility : IPermissionUtility{
    private val backgroundPermission = Manifest.permission.FOREGROUND_SERVICE

    /**
     * Returns true only for PERMISSION_GRANTED; any other result gives false.
     */
    override fun hasBackgroundPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
           context,
            backgroundPermission
        ) == PackageManager.PERMISSION_GRANTED
    }
}
