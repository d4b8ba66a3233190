/*
 * A single callback that hands the app a CrackleReward when the user is rewarded.
 */
package tech.jalvalor.core_sdk.listener

import androidx.annotation.Keep

import tech.jalvalor.core_sdk.CrackleReward

@Keep
interface CrackleUserRewardListener {
    fun onUserRewarded(crackleReward: CrackleReward)
}
