/*
 * Runs as a plain function object, and all its work goes through the shared InstallHandler. It
 * first adds resource flags to the metadata, and it is that flagged Bundle, not params.metadata,
 * that every later call receives. The task keeps no state beyond its constructor values.
 */
package app.install

// Installs the packages in params: one package directly, several through installAll.
internal class InstallTask(
    val installer: InstallHandler,
    val params: BaseInstaller.Params,
    val forceInstall: Boolean,
    val silent: Boolean
): () -> Unit {
    override fun invoke() {
        installer.logger?.log("install(${params.data}, ${params.callback})")
        val metadata = installer.withResourceFlags(params.context, params.metadata)

        // Two or more ids go to installAll together with the forceInstall and silent flags, and
        // nothing below runs.
        if (params.data.size > 1) {
            installer.installAll(params.data, metadata, params, forceInstall, silent)
            return
        }

        // With exactly one id this is that id; an empty data list makes first() throw
        // NoSuchElementException.
        val packageId = params.data.first()
        val packageData = installer.requestDataHelper.resolveApplication(packageId, metadata, params.context)

        // A false result from validateAndReport ends the task without installing.
        if (!installer.validateAndReport(forceInstall, silent, packageData, metadata, packageId, params.callback)) {
            return
        }

        // The same JSON string and flagged metadata go both to the adapter and to
        // installWithRetry.
        val json = installer.requestDataHelper.toJson(packageData!!)
        val adapter = InstallHandler.ReAuthCallbackAdapter(params.callback, json, metadata)
        installer.installWithRetry(json, params.callback, metadata, params.action, adapter)
    }
}
