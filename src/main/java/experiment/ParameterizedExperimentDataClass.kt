/*
 * A serializable record that pairs a version string with a map from string keys to lists of string
 * values.
 */
package experiment

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.crux_sdk_core.core.vitals.experiment.requestHandlers.ParameterizedExperimentDataClass")
data class ParameterizedExperimentDataClass(
    val version: String,
    val params: Map<String, List<String>>,
)
