package peltevan

import java.io.Serializable
import kotlin.enums.EnumEntries

/**
 * List of the constants of an enum, backed by the given array.
 *
 * @param entries The enum constants, in ordinal order.
 */
public class EnumEntriesList<E : Enum<E>>(private val entries: Array<E>) : AbstractList<E>(), EnumEntries<E>, Serializable {
    override val size: Int
        get() = entries.size

    /**
     * Checked explicitly so the error reports index and size.
     */
    override fun get(index: Int): E {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun contains(element: E): Boolean {
        // Enums are singletons, so we can quickly check for presence by identity with their ordinal
        val ordinal = element.ordinal
        // getOrNull keeps an ordinal past the end of a shorter array from throwing. Equality then
        // fails and the result is false.
        return entries.getOrNull(ordinal) == element
    }

    override fun indexOf(element: E): Int {
        // Enums are singletons, so we can quickly check for presence by identity with their ordinal
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) == element) ordinal else -1
    }

    override fun lastIndexOf(element: E): Int { // each constant occurs at most once, so the first index is also the last
        return indexOf(element)
    }

    /**
     * Serializes only the enum class, so reading it back rebuilds the list from the class's
     * current constants.
     */
    private fun writeReplace(): Any = EnumEntriesSerialized(entries)
}
