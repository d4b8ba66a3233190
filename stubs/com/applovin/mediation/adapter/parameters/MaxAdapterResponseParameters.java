/* Stand-in for AppLovin MAX's adapter API (not served as a jar): the types a mediation adapter implements and calls. */
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

/** One ad response of MAX's server: the network's placement id and custom parameters. */
public interface MaxAdapterResponseParameters {
    Bundle getCustomParameters();

    String getThirdPartyAdPlacementId();
}
