/*
 * Reports whether a string matches any regex in a set, caching each set's compiled patterns under
 * the set itself.
 */
package app.platform

import java.util.regex.Pattern

class PatternMatcher {
    val patternCache = HashMap<Set<String>, Collection<Pattern>>()
    fun doesStringMatchesPatternInSet(
        string: String,
        patternSet: Set<String>
    ): Boolean {
        val patterns = patternCache.getOrPut(patternSet) {
            patternSet.map { Pattern.compile(it) }
        }

        val isNotEmpty = patterns.isNotEmpty()
        return if (isNotEmpty) {
            // matches() needs the whole string to match.
            patterns.any { it.matcher(string).matches() }
        } else {
            false
        }
    }
}
