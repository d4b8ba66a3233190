/*
 * Reads privacy and regulatory values from the app's default SharedPreferences under the
 * RegulatoryKeys keys and exposes them as nullable values. Each getter reads storage again on
 * every access, and any exception, such as a value stored under a different type, becomes null.
 * When the mutable sendConsentStrings flag is false, the GDPR, GPP, GPP section, TC and US privacy
 * values all return null. coppaApplies and contentRating are read regardless of the flag.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.evtavio.sdk.data.enums.RegulatoryKeys.CoppaApplies
import com.evtavio.sdk.data.enums.RegulatoryKeys.ContentRating
import com.evtavio.sdk.data.enums.RegulatoryKeys.GdprApplies
import com.evtavio.sdk.data.enums.RegulatoryKeys.GppSidString
import com.evtavio.sdk.data.enums.RegulatoryKeys.GppString
import com.evtavio.sdk.data.enums.RegulatoryKeys.TcString
import com.evtavio.sdk.data.enums.RegulatoryKeys.UsPrivacyString
import com.evtavio.sdk.interfaces.utility.IRegulatoryService

class RegulatoryService(private val context: Context) : IRegulatoryService {

    private val sharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Defaults to true, so consent values are returned until a caller switches this off.
     */
    override var sendConsentStrings: Boolean = true

    override val gdprApplies: Boolean?
        get() {
            try {
                if (sendConsentStrings && sharedPref.contains(GdprApplies.key)) {
                    // The value is stored as an Int, not a Boolean: 1 maps to true, 0 to false,
                    // and any other number, such as 2, to null. The getInt default is never used,
                    // because contains is checked first.
                    val intVal = sharedPref.getInt(GdprApplies.key, 2)
                    return if (intVal == 1) true else if (intVal == 0) false else null

                } else {
                    return null
                }
            } catch (e: Exception) {
                return null
            }
        }

    override val coppaApplies: Boolean?
        get() = try {
            // A missing key gives null rather than false, so callers can tell unset from an
            // explicit false.
            if (sharedPref.contains(CoppaApplies.key))
                sharedPref.getBoolean(CoppaApplies.key, false)
            else
                null
        } catch (e: Exception) {
            null
        }

    override val gppString: String?
        get() {
            try {
                return if (sendConsentStrings)
                    sharedPref.getString(GppString.key, null)
                else
                    null
            } catch (e: Exception) {
                return null
            }
        }

    override val contentRating: String?
        get() {
            try {
                return sharedPref.getString(ContentRating.key, null)
            } catch (e: Exception) {
                return null
            }
        }

    override fun GetGppSidString(): String? {
        try {
            return if (sendConsentStrings)
                sharedPref.getString(GppSidString.key, null)
            else
                null
        } catch (e: Exception) {
            return null
        }
    }

    override val tcString: String?
        get() {
            try {
                return if (sendConsentStrings)
                    sharedPref.getString(TcString.key, null)
                else
                    null
            } catch (e: Exception) {
                return null
            }
        }

    override val usPrivacyString: String?
        get() {
            try {
                return if (sendConsentStrings)
                    sharedPref.getString(UsPrivacyString.key, null)
                else
                    null
            } catch (e: Exception) {
                return null
            }
        }
}
