/*
 * Holds a sequence either as an ordered section list or as per-section field labels.
 */
package consent.tcf.sequence

import tcfields.ConsentSection

internal sealed class SequenceVersionMap {
    class ListVersion(var value: List<ConsentSection>) : SequenceVersionMap()
    class MapVersion(var map: Map<ConsentSection, List<String>>) : SequenceVersionMap()
}
