/*
 * A serializable bundle of experiment state: the list of Experiment objects, sync markers for the
 * user and the game, a string-to-Int variants map, parameter data keyed by string, and a
 * first-time flag that defaults to true.
 */
package app.experiments2

import experiment.ParameterizedExperimentDataClass as ParameterizedExperimentData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.crux_sdk_core.core.vitals.experiment.ExperimentData")
data class ExperimentData(
    val arr: ArrayList<Experiment> = ArrayList(),
    val lastSyncedUser: String,
    val lastGameExpUpdate: Int,
    val lastUserExpUpdateAt: Int,
    val lastUserExperimentsSync: Int,
    val experimentsVariantsMap: HashMap<String, Int>,
    val experimentParameterInfo: MutableMap<String, ParameterizedExperimentData> = mutableMapOf(),
    val isFirstTimeParameterEnabled: Boolean = true
)
