/*
 * Small collection helpers that report with null or a Boolean instead of throwing or storing
 * duplicates.
 */
package app.util3

import java.util.LinkedList
import java.util.NoSuchElementException

internal fun <T> MutableList<T>.addIfAbsent(value: T): Boolean {
    if (!this.contains(value)) {
        return add(value)
    }
    return false
}

internal fun <T : Collection<*>> T?.emptyToNull(): T? =
    this?.let { if (it.isEmpty()) null else it }

internal fun <T : CharSequence> Iterable<T>.filterNotBlank() =
    filterNot { it.isBlank() }

/**
 * Popping an empty list throws NoSuchElementException, and this turns that into null.
 */
internal fun <E> LinkedList<E>.popOrNull() =
    try {
        pop()
    } catch (_: NoSuchElementException) {
        null
    }

/**
 * Returns true only if the set changed: it adds when add is true and removes otherwise.
 */
internal fun <E> MutableSet<E>.set(value: E, add: Boolean): Boolean =
    if (add) {
        add(value)
    } else {
        remove(value)
    }
