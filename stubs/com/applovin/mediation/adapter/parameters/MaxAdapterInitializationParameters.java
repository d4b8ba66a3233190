/* Stand-in for AppLovin MAX's adapter API (not served as a jar): the types a mediation adapter implements and calls. */
package com.applovin.mediation.adapter.parameters;

/** What MAX hands an adapter's initialize; the Crackle adapter reads none of it. */
public interface MaxAdapterInitializationParameters {
}
