package threading

import app.function.Action

/** Creates a thread that runs [block].
 * @param start Boolean = true. Will immediately start a thread.
 * @param daemon Boolean = false. When a thread is a Daemon thread, it does not block the vm from exiting
 * if it is still running.
 * @param loader ClassLoader = null. The context ClassLoader for this thread.
 * @param name String = null. Name for the thread.
 * @param priority Int = -1. Priority, may range from MIN_PRIORITY to MAX_PRIORITY; applied only when positive.
 * @param block Action. Code run by the thread.
 * */
fun thread(
	start: Boolean = true,
	daemon: Boolean = false,
	loader: ClassLoader? = null,
	name: String? = null,
	priority: Int = -1,
	block: Action
): Thread {
	val thread = object : Thread() {

		override fun run() {
			block()
		}
	}
	if (daemon) thread.isDaemon = true
	// Zero and negative values keep the inherited priority; values above MAX_PRIORITY make the
	// setter throw.
	if (priority > 0) thread.priority = priority
	if (name != null) thread.name = name
	if (loader != null) thread.contextClassLoader = loader
	// Starting comes last because daemon status cannot be changed once the thread is alive.
	if (start) thread.start()
	return thread
}
