/*
 * Function types for the consent platform's results: the outcome of a load, a layer's consent
 * response, and the TC string.
 */
package app.sdk

import compliance.ConsentResponse

/** (succeeded, shouldCollectConsent) */
typealias RuleSetCallback = (Boolean, Boolean) -> Unit

/** (succeeded, shouldCollectConsent) */
typealias SettingsCallback = (Boolean, Boolean) -> Unit

typealias FirstLayerCallback = (ConsentResponse) -> Unit

typealias SecondLayerCallback = (ConsentResponse) -> Unit

typealias TcStringCallback = (String) -> Unit
