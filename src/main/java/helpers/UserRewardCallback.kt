package helpers

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/** Hands an SSP's reward to the app's listener, if one is set. */
class UserRewardCallback(private val rewardListener: CrackleUserRewardListener?) : CrackleUserRewardListener {
    override fun onUserRewarded(crackleReward: CrackleReward) {
        rewardListener?.onUserRewarded(crackleReward)
    }
}
