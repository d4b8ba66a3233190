package app.util2

import admon.mediation.AdmonMediation

/**
 * Both calls delegate to utilPlatform, so what happens on a missing file or a failed write depends
 * on that platform.
 */
object FileIo {
	/**
	 * Read file from source.
	 * IMPORTANT: Platform-specific implementation, so make sure to put implementation in platform specific command.
	 */
	fun readFile(source: String): String = AdmonMediation.instance.utilPlatform.readFile(source)
	
	/**
	 * Write file at destination.
	 * IMPORTANT: Platform-specific implementation, so make sure to put implementation in platform specific command.
	 */
	fun writeFile(destination: String, content: String) = AdmonMediation.instance.utilPlatform.writeFile(destination, content)
}
