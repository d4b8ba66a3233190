/*
 * Reports feature health: each method logs its arguments under "Health: Feature:" and forwards
 * them to the shared mediation's trackHealth as a feature_eligibility or feature_runtime event,
 * with the feature name first.
 */
package admon.health

import admon.mediation.AdmonMediation
import util.Logger2

object AdmonFeatureHealth {

    fun checkEligibility(
        featureName: String,
        eligibilityStatus: Boolean,
        eligibilityReason: String,
        eligibilityReasonValue: String
    ) {
        Logger2.d(
            "Health: Feature:",
            "Eligibility: $featureName eligibilityStatus: $eligibilityStatus eligibilityReason: $eligibilityReason eligibilityReasonValue: $eligibilityReasonValue"
        )
        // The Boolean is concatenated onto an empty string, so the status travels as the text
        // "true" or "false".
        AdmonMediation.getInstance().mediation.trackHealth(
            "feature_eligibility",
            featureName,
            "" + eligibilityStatus,
            eligibilityReason, eligibilityReasonValue
        )
    }

    fun checkRuntime(
        featureName: String,
        runtimeStatus: Boolean,
        runtimeReceived: String,
        runtimeUsed: String
    ) {
        Logger2.d(
            "Health: Feature:",
            "Runtime: $featureName runtimeStatus: $runtimeStatus runtimeReceived: $runtimeReceived runtimeUsed: $runtimeUsed"
        )
        AdmonMediation.getInstance().mediation.trackHealth(
            "feature_runtime", featureName, "" + runtimeStatus, runtimeReceived, runtimeUsed
        )
    }
}
