/*
 * Holds an eCpm value with width and height, which stay mutable.
 */
package tech.jalvalor.core_sdk

import androidx.annotation.Keep

@Keep
data class CrackleAd(val eCpm: Double, var width: Int, var height: Int)
