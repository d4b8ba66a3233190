/*
 * Exposes the native SDK version string by delegating to SdkVersion.getSDKVersion.
 */
package app.core

class SdkInfo {

    companion object {
        fun getNativeSdkVersion(): String = SdkVersion.getSDKVersion()
    }
}
