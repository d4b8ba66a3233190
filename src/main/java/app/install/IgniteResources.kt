package app.install

import res.R

/** The resources that set an install request's flags. */
object IgniteResources {
    object AttributionResource {
        val attributionRequired = R.bool.ignite_attribution_required
    }

    object SdkFlowResource {
        val sdkFlowType = R.integer.sdk_flow_type
    }
}
