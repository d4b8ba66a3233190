/*
 * Carries an error code with its message; equality compares both.
 */
package tech.jalvalor.core_sdk

import androidx.annotation.Keep

@Keep
data class AdsError(val code: Int, val message: String)
