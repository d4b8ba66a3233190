package tech.jalvalor.cracklertbsdk.data

import androidx.annotation.Keep

/** The winning bid of a loaded interstitial: its price and currency. */
@Keep
data class AdDataInterstitial(val price: Double, val cur: String)

/** The winning bid of a loaded rewarded ad: its price and currency. */
@Keep
data class AdDataRewarded(val price: Double, val cur: String)
