package tech.jalvalor.cracklertbsdk.error

import androidx.annotation.Keep

/** A failure of the RTB SDK: -1 before init or without sizes, 204 no bid, 401 no media, 900 other. */
@Keep
data class AdError(val code: Int, val message: String)
