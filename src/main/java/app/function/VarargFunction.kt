package app.function

import kotlin.jvm.internal.FunctionBase

/**
 * A function that takes a variable number of arguments and reports its arity.
 */
interface VarargFunction : Function<Any?>, FunctionBase<Any?> {
    override val arity: Int

    /**
     * All arguments arrive as one array, and nothing here enforces arity.
     */
    operator fun invoke(vararg args: Any): Any?
}
