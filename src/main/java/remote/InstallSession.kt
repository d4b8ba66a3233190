package remote

/** The app's package, stamped on each request to the service; set by IgniteServiceSdk.init. */
object InstallSession {
    @JvmField
    var hostContextPackageName: String? = null
}
