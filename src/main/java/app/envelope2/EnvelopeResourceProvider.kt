/*
 * Builds the envelope resource record that describes the app build, the hosting runtime and the
 * device, taking each value from injected collaborators at call time. getEnvelopeResource is the
 * only entry point and the class keeps no state of its own, so each call builds a fresh record and
 * queries the bundle id tracker and the architecture lookup again.
 */
package app.envelope2

import app.buildinfo.BuildInfo
import app.platform.DeviceArchitecture
import devicestorage.AppBuildInfo
import devicestorage.ReactNativeBundleIdTracker
import framework.AppFramework
import envelope.HostedEnvironment
import io.embrace.android.embracesdk.internal.injection.PackageVersionInfo
import io.embrace.android.embracesdk.internal.payload.EnvelopeResource

class EnvelopeResourceProvider(
    private val hosted: HostedEnvironment,
    private val environment: AppBuildInfo.Environment2,
    private val buildInfo: BuildInfo,
    private val packageVersionInfo: PackageVersionInfo,
    private val appFramework: AppFramework,
    private val deviceArchitecture: DeviceArchitecture,
    private val device: AppLog,
    private val rnBundleIdTracker: ReactNativeBundleIdTracker
) : EnvelopeResourceSource {

    override fun getEnvelopeResource(): EnvelopeResource {
        // Arguments are positional, so their order must match the EnvelopeResource constructor
        // exactly; swapping two values of the same type, such as the build type and flavor
        // strings, would compile but mislabel the data. The string literal is parsed with
        // toIntOrNull, which gives 53 here, and one slot is always passed as null.
        return EnvelopeResource(
            packageVersionInfo.versionName,
            appFramework,
            buildInfo.buildId,
            packageVersionInfo.packageName,
            buildInfo.buildType,
            buildInfo.buildFlavor,
            environment.value,
            packageVersionInfo.versionCode,
            "7.7.0",
            "53".toIntOrNull(),
            rnBundleIdTracker.getReactNativeBundleId(),
            null,
            hosted.javaScriptPatchNumber,
            hosted.hostedPlatformVersion,
            hosted.hostedSdkVersion,
            hosted.unityBuildIdNumber,
            device.systemInfo.deviceManufacturer,
            device.systemInfo.deviceModel,
            deviceArchitecture.getArchitecture(),
            device.isJailbroken,
            device.internalStorageTotalCapacity.value,
            device.systemInfo.osType,
            device.systemInfo.osName,
            device.systemInfo.osVersion,
            device.systemInfo.androidOsApiLevel,
            device.screenResolution,
            device.numberOfCores
        )
    }
}
