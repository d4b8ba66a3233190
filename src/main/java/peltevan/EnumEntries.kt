package peltevan

import kotlin.enums.EnumEntries

public fun <T : Enum<T>> enumEntries(): EnumEntries<T> = throw NotImplementedError()

/**
 * Returns a new [EnumEntries] instance backed by the array of the enum entries that [entriesProvider] returns.
 *
 * @param entriesProvider Provides the array of the enum entries.
 */
public fun <E : Enum<E>> enumEntries(entriesProvider: () -> Array<E>): EnumEntries<E> = EnumEntriesList(entriesProvider())

/**
 * Wraps the array without copying, so later writes to it show through the list.
 */
public fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> = EnumEntriesList(entries)
