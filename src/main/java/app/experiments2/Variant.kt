package app.experiments2

import kotlinx.serialization.Serializable

/**
 * One variant of an experiment: its id and the probability of allocating it.
 */
@Serializable
data class Variant(val id: Int, val probability: Double)
