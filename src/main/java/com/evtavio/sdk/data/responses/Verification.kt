package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.models.VerificationNode
import com.google.gson.annotations.SerializedName

/**
 * The measurement vendors' scripts for an ad.
 */
data class Verification internal constructor(
    @SerializedName("nodes") internal val nodes: List<VerificationNode>
)
