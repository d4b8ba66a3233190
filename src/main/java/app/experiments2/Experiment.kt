/*
 * Holds one experiment's settings and assigns the user a variant from its probability weights.
 * allocate draws a fresh variant by walking cumulative probabilities. reallocate takes the
 * experiment's earlier state and keeps the user's old variant where it can, moving only as much
 * share as the new weights require. Both paths act only while isInvalid() returns true, and
 * otherwise return 0. chosenVariant is the shared state: it is written as a string and returned as
 * an Int, and copyFrom overwrites every field from another instance.
 */
package app.experiments2

import app.utils.CruxLogger
import kotlin.random.Random
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName fixes the serialized type name, so it does not depend on this class's package.
 */
@Serializable
@SerialName("com.example.crux_sdk_core.core.vitals.experiment.Experiment")
data class Experiment(
    var expName: String,
    var version: String,
    var chosenVariant: String,
    var gaDim: Int,
    var androidSwitch: Int,
    var iosSwitch: Int,
    var variant: List<Variant>
) {
    val tag: String = "crux.Experiment"
    fun allocate(): Int {
        // This starts one past the last index, which marks that nothing was picked if the draw is
        // not below the total probability.
        var chosenVariantIndex = variant.size
        if (isInvalid()) {
            val randomNumber = Random
            val random = randomNumber.nextDouble()
            var offset = 0.0
            for (i in variant.indices) {
                // The walk is cumulative. With probabilities 0.5 and 0.3, a draw of 0.6 passes 0.5
                // and stops below 0.8, giving index 1. A draw of 0.9 is above the 0.8 total and
                // leaves the index at variant.size.
                offset += variant[i].probability
                if (random < offset) {
                    chosenVariantIndex = i
                    break
                }
            }

            // set default variant as control, if no variant was picked
            chosenVariant = if (chosenVariantIndex == variant.size) {
                0.toString()
            } else {
                // This stores the variant's id, not its list position.
                variant[chosenVariantIndex].id.toString()
            }
            CruxLogger.debug(this.tag, "Experiment allocated: ${expName} ${chosenVariant}")
            // toInt() succeeds here because chosenVariant was just set from an Int.
            return chosenVariant.toInt()
        }

        CruxLogger.debug(this.tag, "Experiment not allocated: ${expName}")
        return 0
    }

    /**
     * Fields are copied one by one; the variant list is shared by reference with the source rather
     * than duplicated.
     */
    fun copyFrom(experiment: Experiment) {
        expName = experiment.expName
        version = experiment.version
        variant = experiment.variant
        chosenVariant = experiment.chosenVariant
        gaDim = experiment.gaDim
        androidSwitch = experiment.androidSwitch
        iosSwitch = experiment.iosSwitch
    }

    fun isInvalid(): Boolean {
        val versionVal = version.toIntOrNull()
        // This is true when version does not parse as an integer or is negative, or when
        // androidSwitch equals 1.
        return versionVal == null || versionVal < 0 || androidSwitch == 1
    }

    fun getChosenVariantIndex(): Int {
        // It returns 0 when the check is false, when chosenVariant is empty, or when it does not
        // parse as an integer.
        if (isInvalid() && chosenVariant.isNotEmpty()) {
            return chosenVariant.toIntOrNull() ?: 0
        }
        return 0
    }

    // Function to reallocate variant, if needed
    fun reallocate(oldExperimentInfo: Experiment): Int {
        if (isInvalid()) {
            // The same index is read from both variant lists; a variant missing from the new list counts as 0.
            val index = oldExperimentInfo.getChosenVariantIndex()
            val oldProb = oldExperimentInfo.variant[index].probability
            val newProb = if (index < variant.size) variant[index].probability else 0.0

            // If the variant's weight did not drop, nobody on it needs to move, so the index is
            // kept.
            if (index < variant.size && newProb >= oldProb) {
                chosenVariant = index.toString()

                CruxLogger.debug(
                    this.tag,
                    "Experiment - variant change not required for user: " + "$index " +
                            "${oldExperimentInfo.variant[index].probability} ${variant[index].probability}"
                )
            } else {
                CruxLogger.debug(
                    msg = "Experiment - variant change required for user: " + "$index " +
                            "${oldExperimentInfo.variant[index].probability} $newProb"
                )
                val random = Random
                // prob of changing variant = (oldProb - newProb) / oldProb
                // e.g. oldProb = 0.8, newProb = 0.5, variant change prob = (0.8 - 0.5) / 0.8 = 0.375
                val changeVariant = index >= variant.size || random.nextDouble() < (oldProb - newProb) / oldProb

                if (!changeVariant) {
                    // Among users on this variant, a fraction (oldProb - newProb) / oldProb moves,
                    // which takes exactly oldProb - newProb of the total share away from it.
                    chosenVariant = index.toString()
                } else {
                    // new prob distribution required - using just the positive diffs
                    /*
                       old prob dist -> (a,0.2), (b,0.6), (c,0.1), (d,0.1)
                       new prob dist -> (a,0.2), (b,0.3), (c,0.2), (d,0.3)

                       diffs -> (c,0.1), (d,0.2)
                       normalized diffs as cumulatives -> (c,0.33), (d,1)
                    */
                    val randomVal = random.nextDouble()

                    // use the longer of both variant lists
                    val maxLength = if (oldExperimentInfo.variant.size > variant.size)
                        oldExperimentInfo.variant.size else variant.size
                    var totalDifference = 0.0
                    val absDiffs = mutableListOf<Pair<Int, Double>>()

                    // Only variants whose weight grew receive moved users, in proportion to how
                    // much they grew.
                    for (i in 0 until maxLength) {
                        val oldVariantProb = if (i < oldExperimentInfo.variant.size)
                            oldExperimentInfo.variant[i].probability else 0.0
                        val newVariantProb = if (i < variant.size)
                            variant[i].probability else 0.0
                        val diff = newVariantProb - oldVariantProb
                        if (diff > 0) {
                            totalDifference += diff
                            absDiffs.add(Pair(i, diff))
                        }
                    }

                    CruxLogger.debug(
                        this.tag,
                        "Experiment - sum of diffs: $totalDifference $randomVal"
                    )

                    var variantChosen = false
                    var runningSum = 0.0

                    for ((varIndex, pDiff) in absDiffs) {
                        // Dividing by totalDifference makes the final running sum 1.0, up to
                        // rounding.
                        val probVal = pDiff / totalDifference
                        runningSum += probVal

                        CruxLogger.debug(
                            this.tag,
                            "Experiment - cumulative value: " + "$probVal $runningSum $pDiff $varIndex"
                        )

                        if (runningSum >= randomVal) {
                            chosenVariant = varIndex.toString()
                            variantChosen = true
                            CruxLogger.debug(
                                this.tag,
                                "Experiment - new variant chosen: $chosenVariant"
                            )
                            break
                        }
                    }

                    // choose the last variant with a positive diff if the running sum never reached the random value
                    if (!variantChosen) {
                        val lastVariant = absDiffs.last().first
                        chosenVariant = lastVariant.toString()
                    }
                }
            }
        } else {
            // This case is logged as an error, whereas allocate logs it as debug.
            CruxLogger.error(this.tag, "Experiment not allocated: ${expName}")
            return 0
        }

        CruxLogger.debug(msg = "Experiment reallocated: ${expName} ${chosenVariant}")
        // On this path chosenVariant holds a list index, set by this method.
        return chosenVariant.toInt()
    }
}
