package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.RewardConfig
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/** What an SSP is handed to load or show an ad: the waterfall position, the request and the listeners. */
class SspLoadRequest(
    val bidPrice: Double,
    val pvr: Int,
    val total: Int,
    val retryCount: Int,
    val loadTime: Long,
    val context: Context,
    val uuid: String,
    val adRequestId: String,
    val adminAdRequestId: String,
    val onSSPAdLoaded: () -> Unit,
    val nti: AdUnitInfo,
    val rewardConfig: RewardConfig,
    val adListener: CrackleAdListener?,
    val isRegularSsp: Boolean,
    val isBidRequest: Boolean,
    val metadata: AdMetadata? = null,
    val rewardListener: CrackleUserRewardListener? = null,
)
