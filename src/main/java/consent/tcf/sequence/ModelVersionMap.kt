/*
 * Builds the section list for a TcfModel: CORE first, then PUBLISHER_TC if service specific, else
 * VENDORS_DISCLOSED if supportOOB is set.
 */
package consent.tcf.sequence

import tcmodel.TcfModel
import tcfields.ConsentSection

internal class ModelVersionMap(tcModel: TcfModel) : VersionMapHolder() {
    override var two: SequenceVersionMap = SequenceVersionMap.ListVersion(listOf(ConsentSection.CORE))

    init {
        // Only one branch runs, so a model that is both service specific and OOB-supporting yields
        // [CORE, PUBLISHER_TC].
        if (tcModel.isServiceSpecific) {
            (two as SequenceVersionMap.ListVersion).value.toMutableList().run {
                add(ConsentSection.PUBLISHER_TC)
                two =
                    SequenceVersionMap.ListVersion(
                        toList()
                    )
            }
        } else if (tcModel.supportOOB) {
            (two as SequenceVersionMap.ListVersion).value.toMutableList().run {
                add(ConsentSection.VENDORS_DISCLOSED)
                two =
                    SequenceVersionMap.ListVersion(
                        toList()
                    )
            }
        }
    }
}
