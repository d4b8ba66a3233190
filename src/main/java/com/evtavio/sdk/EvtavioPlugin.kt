package com.evtavio.sdk

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evtavio.sdk.data.callbacks.AdEcpm
import com.evtavio.sdk.data.enums.AdStatus
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.managers.EvtavioPluginManager
import com.evtavio.sdk.managers.ExoPlayerView
import com.evtavio.sdk.utility.AMDebug
import com.evtavio.sdk.utility.PermissionUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The main entry point for interacting with the SDK.
 *
 * This class follows a Singleton pattern: only one initialized instance is kept.
 *
 * **Initialization:**
 * To initialize the plugin, use one of the [initialize] methods. This triggers asynchronous initialization in the background.
 *
 * ```
 * EvtavioPlugin.initialize(
 * context = myApplication,
 * apiKey = "YOUR_API_KEY",
 * bundleId = "YOUR_BUNDLE_ID"
 * )
 * ```
 *
 * **Retrieving the Instance:**
 * Once initialized, retrieve the instance using [getInstance]. This is safe to call immediately after initialization.
 */
class EvtavioPlugin private constructor(
    private var pluginManager: EvtavioPluginManager?,
    private val amDebug: IAMDebug,
    private val context: Context
) {

    /**
     * Flag indicating whether the SDK has successfully initialized.
     */
    private var _isInitialized: Boolean = false

    /**
     * Stores a callback if [setCallbacks] is called before initialization is complete.
     */
    private var pendingCallback: IEvtavioCallback? = null

    /**
     * Reference to the initialization job, used by [awaitInitialization].
     */
    private var initializationJob: Job? = null

    /**
     * Private constructor for the fallback instance.
     * This is used by [getInstance] when no instance exists.
     */
    private constructor() : this(null, AMDebug(), Application())

    /**
     * Adds a custom attribute for audience targeting.
     *
     * @param key The attribute key.
     * @param value The attribute value.
     */
    fun addCustomAttribute(key: String, value: String) {
        safePluginMangerCall({ it.getDeveloperUtility().addCustomAttribute(key, value) }, Unit)
    }

    /**
     * Adds a custom Float attribute for audience targeting.
     *
     * @param key The attribute key.
     * @param value The attribute value (Float).
     */
    fun addCustomAttribute(key: String, value: Float) {
        // Stored as text, e.g. 1.5f becomes "1.5".
        safePluginMangerCall({ it.getDeveloperUtility().addCustomAttribute(key, value.toString()) }, Unit)
    }

    /**
     * Adds a custom Boolean attribute for audience targeting.
     *
     * @param key The attribute key.
     * @param value The attribute value (Boolean).
     */
    fun addCustomAttribute(key: String, value: Boolean) {
        // Stored as text, "true" or "false".
        safePluginMangerCall({ it.getDeveloperUtility().addCustomAttribute(key, value.toString()) }, Unit)
    }

    /**
     * Checks if the internal plugin manager is currently initialized and ready to accept calls.
     *
     * @return `true` if ready, `false` otherwise.
     */
    private fun isInitialized(): Boolean {
        // Both checks are needed: the fallback instance and a failed initialization leave
        // pluginManager null, and _isInitialized is only set after the manager is assigned.
        return _isInitialized && pluginManager != null
    }

    /**
     * A wrapper function to safely execute calls on [pluginManager].
     * It handles the null check and catches exceptions, returning a fallback value instead of crashing.
     *
     * @param block The lambda to execute on the [EvtavioPluginManager].
     * @param fallback The default value to return if the manager is null or an exception occurs.
     * @return The result of [block] or [fallback].
     */
    private fun <T> safePluginMangerCall(block: (EvtavioPluginManager) -> T, fallback: T): T {
        return try {
            if (!isInitialized()) {
                // The throw is caught by the catch below, so a call made before initialization
                // finishes logs a message and returns the fallback instead of propagating.
                return throw Exception("Plugin not initialized.")
            }
            // Safe to unwrap because isInitialized() has just confirmed pluginManager is non-null.
            block(pluginManager!!)
        } catch (e: Exception) {
            amDebug.print("Failed to call plugin manager function: ${e.message}")
            fallback
        }
    }

    /**
     * Triggers the asynchronous initialization of internal components.
     */
    private fun startInitialization(
        apiKey: String,
        bundleId: String?,
        backgroundModeEnabled: Boolean,
        config: EvtavioConfig?
    ) {
        // Runs on the main dispatcher, so the player view, handler and manager are built on the
        // main thread, and initialize() returns before any of them exist.
        initializationJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val playerView = ExoPlayerView(context)
                val mainHandler = Handler(Looper.getMainLooper())
                val permissionUtility = PermissionUtility()

                pluginManager = EvtavioPluginManager.getInstance(
                    context,
                    playerView,
                    mainHandler,
                    amDebug,
                    permissionUtility,
                    apiKey,
                    bundleId,
                    backgroundModeEnabled,
                    config
                )
                // Set only after pluginManager is assigned, so isInitialized() never reports true
                // without a manager. If getInstance throws, this stays false and every call keeps
                // returning its fallback.
                synchronized(this@EvtavioPlugin) {
                    _isInitialized = true

                    // if someone called setCallbacks before we finished, sync it now
                    pendingCallback?.let {
                        // Must come after the flag is set, otherwise setCallbacks would take the
                        // pending branch again and store the observer instead of registering it.
                        setCallbacks(it)
                        pendingCallback = null
                    }
                }
            } catch (e: Exception) {
                // Failure is only logged. The instance stays published with a null manager, and
                // awaitInitialization() still returns normally.
                amDebug.print("Failed to initialize EvtavioPlugin: ${e.message}")
            }
        }
    }

    /**
     * Awaits the completion of the background initialization.
     */
    suspend fun awaitInitialization() {
        // Returns at once when there is no job, as on a fallback instance. After a failed
        // initialization it also returns without error, so callers cannot use it to tell success
        // from failure.
        initializationJob?.join()
    }

    /**
     * Returns the current eCPM (effective Cost Per Mille) for an ad unit.
     * eCPM is the cost per thousand impressions.
     *
     * @param adUnitId The ad unit identifier.
     *
     * @return [AdEcpm] object containing the eCPM amount and its currency code.
     *         Returns `AdEcpm(0.0f, "USD")` if the SDK is not initialized or the call fails.
     */
    fun getAdEcpm(adUnitId: String): AdEcpm {
        // Reports zero in USD both before initialization completes and when the manager call
        // throws.
        return safePluginMangerCall({ it.getAdCPM(adUnitId) }, AdEcpm(0.0f, "USD"))
    }

    /**
     * Returns the current ad state. Useful for having a callback-less way to check ad status.
     *
     * @return [AdStatus] - The current ad state.
     */
    fun getAdStatus(): AdStatus {
        // Reports IDLE while initialization is still running as well as after it fails.
        return safePluginMangerCall({ it.getAdStatus() }, AdStatus.IDLE)
    }

    /**
     * Checks if an ad is available for the specified ad unit.
     *
     * @param adUnit The specific ad unit zone ID.
     * @return `true` if an ad can be requested, `false` otherwise.
     */
    fun isAdAvailable(adUnit: String): Boolean {
        return safePluginMangerCall({ it.getAdAvailability(adUnit) }, false)
    }

    /**
     * Gets the consent preference. If `true`, any data that is non-consented won't be sent to the ad servers.
     *
     * @return `true` if the SDK should not send any device ids to the ad servers.
     */
    fun getDoNotSendAnyDeviceIdsForNonConsentedUsers(): Boolean {
        return safePluginMangerCall({ it.getDoNotSendAnyDeviceIdsForNonConsentedUsers() }, false)
    }

    /**
     * Returns the forceTestAds flag.
     *
     * @return `true` if test ads are forced, `false` otherwise.
     */
    fun getForceTestAds(): Boolean {
        return safePluginMangerCall({ it.getForceTestAds() }, false)
    }

    /**
     * Checks if the SDK is configured to ONLY send contextual signals.
     *
     * @return `true` if only contextual signals are being sent, `false` otherwise.
     */
    fun getOnlySendContextualSignals(): Boolean {
        return safePluginMangerCall({ it.getOnlySendContextualSignals() }, false)
    }

    /**
     * Gets the configuration flag for sending advertising ID.
     *
     * @return `true` if advertising ID is sent, `false` otherwise.
     */
    fun getSendAdvertisingId(): Boolean {
        return safePluginMangerCall({ it.getSendAdvertisingId() }, false)
    }

    /**
     * Gets the configuration flag for sending Android ID.
     *
     * @return `true` if android ID is sent, `false` otherwise.
     */
    fun getSendAndroidIdAsAFallback(): Boolean {
        return safePluginMangerCall({ it.getSendAndroidIdAsAFallback() }, false)
    }

    /**
     * Gets the configuration flag for sending consent strings.
     *
     * @return `true` if consent strings are sent, `false` otherwise.
     */
    fun getSendConsentStrings(): Boolean {
        return safePluginMangerCall({ it.getSendConsentStrings() }, false)
    }

    /**
     * Gets the configuration flag for sending geolocation.
     *
     * @return `true` if geolocation is sent, `false` otherwise.
     */
    fun getSendGeoLocation(): Boolean {
        return safePluginMangerCall({ it.getSendGeoLocation() }, false)
    }

    /**
     * Pauses the currently playing ad.
     */
    fun pauseAd() {
        safePluginMangerCall({ it.pauseAd() }, Unit)
    }

    /**
     * Pauses the lifecycle manager.
     */
    fun pauseLifeCycle() {
        safePluginMangerCall({ it.pauseLifeCycle() }, Unit)
    }

    /**
    * Plays an ad with the specified configuration.
    * Use [playBackgroundAd] to play an ad without a configuration.
    *
    * @param configuration The ad configuration object.
    * @param adUnitId The zone ID for the ad.
    * @param moment The [Moment] context that triggered the ad request.
    */
    fun <T : AdConfiguration> playAd(configuration: T, adUnitId: String, moment: Moment? = null) {
        // Uses the application context held by this instance, not a caller's context.
        safePluginMangerCall({ it.requestAndPlayAd(context, adUnitId, configuration, moment) }, Unit)
    }

    /**
     * Plays an ad.
     *
     * Requests and plays an ad without a configuration, leaving display and playback to the plugin manager.
     *
     * @param adUnitId The zone ID.
     * @param moment The [Moment] context that triggered the ad request.
     */
    fun playBackgroundAd(adUnitId: String, moment: Moment? = null) {
        safePluginMangerCall({ it.requestAndPlayAd(context, adUnitId, null, moment) }, Unit)
    }

    /**
     * Releases all resources and stops plugin components.
     */
    fun release() {
        // Neither instance nor _isInitialized is reset here, so later calls still reach the same
        // manager and initialize() returns this same object.
        safePluginMangerCall({ it.release() }, Unit)
    }

    /**
     * Removes all custom attributes.
     */
    fun removeAllCustomAttributes() {
        safePluginMangerCall({ it.getDeveloperUtility().removeAllCustomAttributes() }, Unit)
    }

    /**
     * Removes a specific callback.
     *
     * @param observer The [IEvtavioCallback] observer implementation.
     */
    fun removeCallbacks(observer: IEvtavioCallback) {
        safePluginMangerCall({ it.removeCallbacks(observer) }, Unit)
    }

    /**
     * Removes a specific custom attribute.
     *
     * @param key The attribute key.
     */
    fun removeCustomAttribute(key: String) {
        safePluginMangerCall({ it.getDeveloperUtility().removeCustomAttribute(key) }, Unit)
    }

    /**
     * Resumes the lifecycle manager.
     */
    fun resumeLifeCycle() {
        safePluginMangerCall({ it.resumeLifeCycle() }, Unit)
    }

    /**
     * Resumes a previously paused ad.
     */
    fun resumePausedAd() {
        safePluginMangerCall({ it.resumePausedAd() }, Unit)
    }

    /**
     * Sets the callbacks observer to receive ad event updates.
     *
     * @param observer The [IEvtavioCallback] observer implementation.
     */
    fun setCallbacks(observer: IEvtavioCallback) {
        // Before initialization only one observer is held: a second call replaces the pending one,
        // and removeCallbacks() at this stage goes through safePluginMangerCall and does not touch
        // the pending observer.
        synchronized(this) {
            if (isInitialized()) {
                pluginManager?.setCallbacks(observer)
            } else {
                pendingCallback = observer
            }
        }
    }

    /**
     * Sets the consent preference. If `true`, any data that is non-consented won't be sent to the ad servers.
     *
     * @param value The boolean value for consent status.
     */
    fun setDoNotSendAnyDeviceIdsForNonConsentedUsers(value: Boolean) {
        safePluginMangerCall({ it.setDoNotSendAnyDeviceIdsForNonConsentedUsers(value) }, Unit)
    }

    /**
     * Sets whether test ads should be forced.
     *
     * @param value The boolean value to force test ads.
     */
    fun setForceTestAds(value: Boolean) {
        safePluginMangerCall({ it.setForceTestAds(value) }, Unit)
    }

    /**
     * Sets the context information for custom user segmentation.
     *
     * @param type The user identifier type.
     * @param id The user identifier.
     */
    fun setCustomUser(type: String?, id: String?) {
        safePluginMangerCall({ it.getDeveloperUtility().setCustomUser(type, id) }, Unit)
    }

    /**
     * Sets whether to only send contextual signals.
     *
     * @param value The boolean value to set.
     */
    fun setOnlySendContextualSignals(value: Boolean) {
        safePluginMangerCall({ it.setOnlySendContextualSignals(value) }, Unit)
    }

    /**
     * Sets whether advertising ID should be sent.
     *
     * @param value The boolean value to send advertising ID.
     */
    fun setSendAdvertisingId(value: Boolean) {
        safePluginMangerCall({ it.setSendAdvertisingId(value) }, Unit)
    }

    /**
     * Sets whether Android ID should be sent.
     *
     * @param value The boolean value to send Android ID.
     */
    fun setSendAndroidIdAsAFallback(value: Boolean) {
        safePluginMangerCall({ it.setSendAndroidIdAsAFallback(value) }, Unit)
    }

    /**
     * Sets whether consent strings should be sent.
     *
     * @param value The boolean value to send consent strings.
     */
    fun setSendConsentStrings(value: Boolean) {
        safePluginMangerCall({ it.setSendConsentStrings(value) }, Unit)
    }

    /**
     * Sets whether geolocation should be sent.
     *
     * @param value The boolean value to send geolocation.
     */
    fun setSendGeoLocation(value: Boolean) {
        safePluginMangerCall({ it.setSendGeoLocation(value) }, Unit)
    }

    /**
     * Skips the current ad.
     */
    fun skipAd() {
        safePluginMangerCall({ it.skipAd() }, Unit)
    }

    /**
     * Stops the current ad playback.
     */
    fun stopAd() {
        safePluginMangerCall({ it.stopAd() }, Unit)
    }

    companion object {
        /**
         * The single instance of [EvtavioPlugin].
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: EvtavioPlugin? = null

        /**
         * Initializes the SDK.
         *
         * @param context The Android context.
         * @param apiKey The Developer API key.
         * @param bundleId The bundle ID.
         * @param backgroundModeEnabled Whether background mode is enabled.
         * @param config Optional [EvtavioConfig].
         * @return The [EvtavioPlugin] instance.
         */
        fun initialize(
            context: Context,
            apiKey: String,
            bundleId: String,
            backgroundModeEnabled: Boolean = false,
            config: EvtavioConfig? = null
        ): EvtavioPlugin {
            return initializeInternal(context, apiKey, bundleId, backgroundModeEnabled, config)
        }

        /**
         * Initializes the SDK without a fixed bundle ID.
         *
         * @param context The Android context.
         * @param apiKey The Developer API key.
         * @param backgroundModeEnabled Whether background mode is enabled.
         * @param config Optional [EvtavioConfig].
         * @return The [EvtavioPlugin] instance.
         */
        fun initialize(
            context: Context,
            apiKey: String,
            backgroundModeEnabled: Boolean = false,
            config: EvtavioConfig? = null
        ): EvtavioPlugin {
            // Same path as the other overload, with a null bundleId.
            return initializeInternal(context, apiKey, null, backgroundModeEnabled, config)
        }

        /**
         * Internal initialization logic.
         */
        private fun initializeInternal(
            context: Context,
            apiKey: String,
            bundleId: String?,
            backgroundModeEnabled: Boolean = false,
            config: EvtavioConfig? = null
        ): EvtavioPlugin {
            // Fast path without locking. Once an instance exists, later calls ignore their apiKey,
            // bundleId and config and return the first instance.
            if (instance != null) {
                return instance!!
            }

            synchronized(this) {
                // Rechecked under the lock because another thread may have created the instance
                // while this one waited.
                if (instance == null) {
                    val localDebug = AMDebug()
                    try {
                        // Use the Application context
                        val safeContext: Context = when {
                            // An Application is used as is. Otherwise its application context is
                            // taken, so the static instance does not keep an Activity alive.
                            context is Application -> context
                            context.applicationContext != null -> context.applicationContext
                            else -> throw IllegalArgumentException("Invalid Context: Unable to get Application Context")
                        }

                        // The plugin initializes its internal manager in the background.
                        val tempInstance = EvtavioPlugin(
                            null,
                            localDebug,
                            safeContext
                        )

                        // Start asynchronous initialization
                        tempInstance.startInitialization(
                            apiKey,
                            bundleId,
                            backgroundModeEnabled,
                            config
                        )

                        // Published before the background job finishes, so callers get the object
                        // immediately but its calls return fallbacks until the manager is ready.
                        instance = tempInstance
                        return instance!!

                    } catch (e: Exception) {
                        localDebug.print("Failed to initialize EvtavioPlugin: ${e.message}")
                        // This instance is not stored, so instance stays null and a later
                        // initialize() tries again. It keeps the caller's original context and has
                        // no initialization job.
                        return EvtavioPlugin(null, localDebug, context)
                    }
                }
                // Reached when another thread created the instance while this one was waiting for
                // the lock.
                return instance!!
            }
        }

        /**
         * Retrieves the existing instance of the SDK.
         *
         * Note: This returns a non-functional "fallback" instance if [initialize] hasn't
         * been called.
         *
         * @return The [EvtavioPlugin] instance.
         */
        fun getInstance(): EvtavioPlugin {
            // Without initialize(), a new unstored instance is created on every call. It has a
            // null manager and no job, so every call returns its fallback and a callback set on it
            // stays pending.
            return instance ?: EvtavioPlugin()
        }
    }
}
