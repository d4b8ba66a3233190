/*
 * Describes a reward amount and type; amount defaults to 1.
 */
package tech.jalvalor.core_sdk

import androidx.annotation.Keep

@Keep
data class CrackleReward(val amount: Int = 1, val type: String = "")
