/*
 * Starts the ad SDK. initialize either runs the caller's callback at once or queues it, installs a
 * crash-reporting handler, and launches a background job that fetches the config and brings up
 * each SSP it names. Each SSP's init completion goes through onSspInitialized. That method records
 * the SSP in the shared sspMap, prunes entries the config doesn't name, releases queued callbacks
 * once the map is non-empty, and starts ad caching at most once. Where a method holds both locks,
 * it takes sspMap's before pendingInitializers'. Failures are logged rather than rethrown.
 */
package tech.jalvalor.core_sdk

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import util.ListFactory
import util.StackTraces
import Ki.AdCacheRegistry
import Ki.AdEventLogger
import Ki.AdUnitFilter
import Ki.ErrorLogger
import Ki.SdkConfig
import adapters.SspFive
import adapters.SspSix
import adapters.SspTen
import adapters.SspThree
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.core.ActivityLifecycleTracker
import tech.jalvalor.core_sdk.core.AdRequestOptions
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SspRegistry
import tech.jalvalor.core_sdk.network.ApiClient
import tech.jalvalor.core_sdk.ssp.SSP

object CrackleSdk {

    private val sdkStarted = AtomicBoolean(false)

    /**
     * Set by the first initialize call. Every later call returns at the getAndSet check after
     * handling its callback, so the handler install, session setup and config job happen only
     * once.
     */
    private val exceptionHandlerSet = AtomicBoolean(false)

    /**
     * Switched by compareAndSet, so two SSPs finishing at the same moment cannot both start
     * cacheAds.
     */
    private val cachingStarted = AtomicBoolean(false)

    /**
     * Callbacks from initialize that are waiting for an SSP to be ready, guarded by their own
     * lock. onSspInitialized drains them, or runInitialization does when no SSP will initialize.
     */
    private val pendingInitializers: MutableList<Runnable> = ListFactory.newList()

    private fun noop() {}

    /**
     * Despite its name, drops every sspMap entry whose key is not in config.initializedSspNames.
     * It removes through the iterator while holding the lock, so no concurrent-modification error
     * arises.
     */
    private fun removeSspIfInitialized() {
        try {
            val sspMap = AdCacheRegistry.sspMap
            synchronized(sspMap) {
                val sspMapIterator = sspMap.iterator()
                while (sspMapIterator.hasNext()) {
                    val (key, _) = sspMapIterator.next()
                    if (!AdCacheRegistry.config.initializedSspNames.contains(key)) {
                        sspMapIterator.remove()
                    }
                }
            }
        } catch (it: Throwable) {
            ErrorLogger.log(StackTraces.lines(it, 10).joinToString("\n"), "removeSSPIfInitialized_EXCEPTION")
        }
    }

    private fun onSspInitialized(context: Context, ssp: SSP) {
        try {
            val sspMap = AdCacheRegistry.sspMap
            synchronized(sspMap) { sspMap[ssp.name] = ssp }
            // The SSP just added is removed again here if the config doesn't name it, so the
            // emptiness check below sees the pruned map.
            removeSspIfInitialized()
            synchronized(sspMap) {
                if (sspMap.isNotEmpty()) {
                    synchronized(pendingInitializers) {
                        val initializerIterator = pendingInitializers.iterator()
                        while (initializerIterator.hasNext()) {
                            // Each callback runs and is then dequeued. If one throws, the loop
                            // stops at the outer catch, and that callback and later ones stay
                            // queued for the next SSP.
                            initializerIterator.next().run()
                            initializerIterator.remove()
                        }
                    }
                }
            }
            if (!cachingStarted.get() && ssp.isCachingSupported()) {
                // With userCacheLimit 0, caching starts only when this SSP has a default ad unit,
                // so a later SSP may start it instead. Any nonzero limit starts it with the first
                // SSP that supports caching.
                if (AdCacheRegistry.config.userCacheLimit == 0L && ssp.isDefaultAdUnitExists() || AdCacheRegistry.config.userCacheLimit != 0L) {
                    if (cachingStarted.compareAndSet(false, true)) cacheAds(context)
                }
            }
        } catch (it: Throwable) {
            ErrorLogger.log(StackTraces.lines(it, 10).joinToString("\n"), "onSspInitialized_EXCEPTION")
        }
    }

    /**
     * For each ad unit, posts cacheCount separate tasks, all with the same delay. For example,
     * cacheCount 3 and delayMillis 500 give three cacheAdUnit calls firing about 500 ms later.
     * Counts of 0 or less are skipped.
     */
    private fun cacheAds(context: Context) {
        try {
            for (adUnitInfo in AdCacheRegistry.config.adUnits) {
                if (adUnitInfo.cacheCount > 0) {
                    for (t in 0 until adUnitInfo.cacheCount) {
                        AdCacheRegistry.handler.postDelayed({
                            cacheAdUnit(adUnitInfo, context)
                        }, adUnitInfo.delayMillis)
                    }
                }
            }
        } catch (it: Throwable) {
            ErrorLogger.log(StackTraces.lines(it, 10).joinToString("\n"), "CACHE_ADS_EXCEPTION")
        }
    }

    private fun handleUncaughtException(
        originalHandler: Thread.UncaughtExceptionHandler?,
        t: Thread,
        e: Throwable,
    ) {
        // Only crashes that pass through SDK code are reported
        for (trace in e.stackTrace) {
            // Logs at most once per crash, on the first frame whose class name contains
            // "tech.jalvalor".
            if (trace.className.contains("tech.jalvalor")) {
                ErrorLogger.log(
                    "thread=${t}&throwable=${StackTraces.lines(e, 10).joinToString("\n")}",
                    "UncaughtExceptionHandler_EXCEPTION"
                )
                Thread.sleep(1_000)
                break
            }
        }
        // The crash is always forwarded, whether or not it was logged; with no earlier handler
        // nothing more happens here.
        originalHandler?.uncaughtException(t, e)
    }

    private fun initSsp(context: Context, ssp: SSP) {
        onSspInitialized(context, ssp)
    }

    private fun cacheAdUnit(adUnitInfo: AdUnitInfo, context: Context) {
        AdUnitFilter.cacheAdUnit(adUnitInfo, context)
    }

    fun addSspAfterApiCall(context: Context, sspList: ArrayList<String>) {
        try {
            for (sspName in sspList) {
                // The key is read again for each name. When the config's key is empty, it falls
                // back to the manifest meta-data "crackle_key", or empty if that is absent.
                var crackleKey = AdCacheRegistry.config.crackleKey
                if (crackleKey.isEmpty()) {
                    crackleKey = context.packageManager?.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    )?.metaData?.getString("crackle_key").orEmpty()
                }
                val ssp: SSP? = SspRegistry.ssps.get(sspName)
                if (ssp != null) {
                    // "9" maps to "s2=" and "12" to "s5="; any other name, such as "3", gives
                    // "s3=".
                    val sspParamName = when (ssp.name) {
                        "9" -> "s2="
                        "12" -> "s5="
                        else -> "s${ssp.name}="
                    }
                    // Completion routes to onSspInitialized. A throw from one SSP's init ends the
                    // loop for the remaining names, because the try wraps the whole loop.
                    ssp.init(context, AdCacheRegistry.keyParam(crackleKey, sspParamName), AdRequestOptions()) { initSsp(context, ssp) }
                }
            }
        } catch (it: Throwable) {
            ErrorLogger.log(StackTraces.lines(it, 10).joinToString("\n"), "addSSPAfterAPICall_EXCEPTION")
        }
    }

    /**
     * Loads the config from the back end and brings up the SSPs it names. With none to bring up
     * (no back end, or none named), the caller's callback is released here instead.
     */
    private suspend fun runInitialization(context: Context, function: Runnable) {
        val response = ApiClient.request("${AdCacheRegistry.serverUrl}/config", "GET", queryParams = mapOf("package" to context.packageName))
        // If the request has no data, or parsing fails, the earlier config stays in place and is
        // used below.
        try {
            AdCacheRegistry.config = SdkConfig.parse(response.data ?: throw IllegalStateException(response.error))
        } catch (it: Throwable) {
            ErrorLogger.log(StackTraces.lines(it, 10).joinToString("\n"), "CONFIG_EXCEPTION")
        }
        // Only names that are both in the config and registered count.
        val sspNames = AdCacheRegistry.config.initializedSspNames.filter { SspRegistry.ssps.containsKey(it) }
        if (sspNames.isEmpty()) {
            synchronized(pendingInitializers) {
                if (pendingInitializers.remove(function)) function.run()
            }
        }
        addSspAfterApiCall(context, ArrayList(sspNames))
    }

    /**
     * Enables JavaScript, DOM storage, autoplay without a user gesture and third-party cookies on
     * the given view. It then hands the view to SSPs "3" and "14" when the registry holds them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Keep
    fun initWebViewForAds(view: WebView) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(view, true)

        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.settings.mediaPlaybackRequiresUserGesture = false

        SspRegistry.ssps["3"]?.registerWebView(view)
        SspRegistry.ssps["14"]?.registerWebView(view)
    }

    @Keep
    fun initialize(
        context: Context,
        function: Runnable,
    ) {
        try {
            // The runnable given to the background job; it becomes a no-op when the callback runs
            // right away.
            var func = function

            // Register SSPs
            with(kotlin.collections.mutableMapOf<String, SSP>().apply { putAll(SspRegistry.ssps) }) { SspThree.let { put("3", it) }; SspFive.let { put("5", it) }; SspSix.let { put("6", it) }; SspTen.let { put("10", it) }; SspRegistry.ssps = this }
            // The line above rebuilds SspRegistry.ssps as a copy, with the four adapters under
            // "3", "5", "6" and "10", overriding earlier entries with those keys. SspThree is also
            // passed to register.
            SspRegistry.register(SspThree)

            val sspMap = AdCacheRegistry.sspMap
            synchronized(sspMap) {
                // A non-empty map means an earlier call already got an SSP running, so the
                // callback runs on the caller's thread.
                if (sspMap.isNotEmpty()) {
                    // The callback runs now, so the initialization job gets a no-op instead
                    func = Runnable { noop() }
                    function.run()
                } else {
                    synchronized(pendingInitializers) {
                        pendingInitializers.add(function)
                    }
                }
            }
            if (exceptionHandlerSet.getAndSet(true)) {
                return
            }
            try {
                val originalHandler = Thread.getDefaultUncaughtExceptionHandler()
                // The previous default handler is kept so crashes still reach it after logging.
                Thread.setDefaultUncaughtExceptionHandler { t, e ->
                    handleUncaughtException(originalHandler, t, e)
                }
            } catch (it: Throwable) {
                ErrorLogger.log(it.stackTraceToString().lineSequence().take(10).joinToString("\n"), "UncaughtExceptionHandler_SETUP_EXCEPTION")
            }
            if (!sdkStarted.getAndSet(true)) {
                AdCacheRegistry.packageName.set(context.packageName)
                AdEventLogger.sessionStartMillis.set(System.currentTimeMillis())
                // Lifecycle tracking is registered only when applicationContext is an Application.
                context.applicationContext?.let { it as? Application }?.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
            }
            // The config fetch and SSP start-up run on the IO dispatcher, off the caller's thread.
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                runInitialization(context, func)
            }
        } catch (it: Throwable) {
            ErrorLogger.log(StackTraces.lines(it, 10).joinToString("\n"), "INIT_EXCEPTION")
        }
    }
}
