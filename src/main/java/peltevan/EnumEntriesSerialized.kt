package peltevan

import java.io.Serializable

/**
 * Serialized form of [EnumEntriesList]; keeps only the enum class and restores the entries from its constants.
 */
internal class EnumEntriesSerialized(entries: Array<out Enum<*>>) : Serializable {

    /**
     * The component type of an enum array is the enum class itself.
     */
    private val enumClass: Class<*> = entries::class.java.componentType!!

    /**
     * Entries are taken from enumConstants in ordinal order, not from the array that was written.
     */
    private fun readResolve(): Any = enumEntries(enumClass.enumConstants as Array<Enum<*>>)

    private companion object {
        private const val serialVersionUID: Long = 0
    }
}
