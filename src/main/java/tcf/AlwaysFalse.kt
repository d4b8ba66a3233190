/*
 * Ignores its argument, null included, and always answers false when used as a predicate.
 */
package tcf

object AlwaysFalse : (Any?) -> Boolean {

    override operator fun invoke(any: Any?): Boolean {
        return false
    }
}
