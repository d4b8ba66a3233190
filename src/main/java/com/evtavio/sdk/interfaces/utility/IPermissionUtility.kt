/*
 * Answers, for a given context, whether background permission has been granted.
 */
package com.evtavio.sdk.interfaces.utility

import android.content.Context

interface IPermissionUtility {
    fun hasBackgroundPermission(context: Context): Boolean
}
