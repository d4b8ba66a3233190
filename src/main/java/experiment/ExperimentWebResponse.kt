/*
 * A serializable data record holding a Boolean, two strings, a string-to-string map and a Long,
 * stored under a fixed serial name.
 */
package experiment

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.crux_sdk_core.core.vitals.experiment.requestHandlers.ExperimentWebResponse")
data class ExperimentWebResponse(
    val s: Boolean,
    val c: String,
    val a: String,
    val d: Map<String, String>,
    val ts: Long
)
