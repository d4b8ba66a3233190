package logging3

/**
 * Where a logger's lines go.
 */
interface LogWriter {
    fun println(message: String)
}
