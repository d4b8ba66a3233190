package util

object StackTraces {
    /** The first lines of a throwable's stack trace. */
    fun lines(throwable: Throwable, count: Int): List<String> = throwable.stackTraceToString().lines().take(count)
}

object ListFactory {
    fun <T> newList(): MutableList<T> = ArrayList()
}
