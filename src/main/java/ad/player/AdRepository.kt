/*
 * Runs three backend calls for ads (an ad request, geo availability and session creation) and
 * hands their results to trackers, event channels and stored config. Each call has a suspend fetch
 * that builds an API from AdsApiRegistry and wraps the request in safeApiCall. Each fetch has two
 * consumers: a suspend one that runs inside the caller's coroutineScope and finishes before
 * returning, and a "Java" one that starts its own Dispatchers.IO coroutine and returns at once.
 * Consumers branch on the ApiResult variant: a Success with the expected status code is turned
 * into a result object, a Success with any other code goes to AdErrorHandler, and a Failure is
 * reported or logged. Ad errors clear the shared AdConfig request-in-progress flag, and session
 * ids are saved through AdHelper.
 */
package ad.player

import android.content.Context
import ad.data.AdAvailabilityResult
import ad.data.AdData2
import ad.data.AdEvent
import ad.data.AdRequestResult
import ad.data.GeosData
import ad.data.SessionData
import ad.model.AdPlacement
import ad.model.AdStatus
import ad.model.BannerSize
import ads.events.AdEventReporter
import ads.events.PrimaryEventBus
import ads.registry.AdsApiRegistry
import api.model.ApiResult
import api.model.AdsApiConfig
import api.status.AdConfig
import api.status.AdHelper
import api.status.ApiStatusCodes
import com.evtavio.sdk.init.EvtavioInstance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.SafeCaller
import retrofit2.Response

/**
 * The context is used to build ad and session requests, to save the session id, and to pass on to
 * EvtavioAdManager callbacks.
 */
class AdRepository(val context: Context) : SafeCaller {
    // A null or empty message becomes an empty string; any other message is passed through.
    fun errorMessage(text: String?): String? {
        return if (text.isNullOrEmpty()) "" else text
    }

    /**
     * A new API instance is built from a default AdsApiConfig on every call, and the apiKey value
     * is sent as the identifier argument alongside the request built from context, placement and
     * size.
     */
    suspend fun getAd(adType: AdPlacement, size: BannerSize): ApiResult<Response<AdData2>> {
        return safeApiCall {
            val adsApi = AdsApiRegistry.provideAdsApi(AdsApiConfig())
            val request = AdHelper.createAdRequest(context, adType, size)
            val bundleID = EvtavioInstance.apiKey
            adsApi.getAd(bundleID, request)
        }
    }

    /**
     * coroutineScope suspends until the launched child finishes, so this returns only after the
     * response has been fully handled. The start is signalled to the tracker and the reporter
     * before the network call goes out.
     */
    suspend fun getAdsResponse(type: AdPlacement, size: BannerSize) {
        coroutineScope {
            launch {
                var adRequestTracker = EvtavioAdManager()
                adRequestTracker.onAdRequestStarted()
                AdEventReporter.adRequestStarted((AdEvent(AdStatus.STARTED)))
                when (val response = getAd(type, size)) {
                    is ApiResult.Success -> {
                        // Only SUCCESS_CODE counts as an ad; any other status inside a Success
                        // goes to handleAdErrors with the code and the normalised message.
                        if (response.value.code() == ApiStatusCodes.SUCCESS_CODE) {
                            val ad = response.value.body()?.ad
                            val estimation = ad?.estimation
                            // The four values are read with !!, so each must be present in the
                            // body, or the launched coroutine throws before any completion
                            // callback runs.
                            val estRevenue = estimation?.estimatedRevenue!!
                            val estCPM = estimation?.estimatedCpm!!
                            val expiry = ad?.expiry!!
                            val duration = ad?.duration!!
                                var adRequestResult = AdRequestResult(
                                    estRevenue,
                                    estCPM,
                                    expiry,
                                    duration
                                )
                            // Order here is tracker completion, then the FINISHED event carrying
                            // the same result, then pre-playback with the full response body.
                            adRequestTracker.onAdRequestCompleted(context, adRequestResult)
                            AdEventReporter.finished(
                                AdEvent(
                                    AdStatus.FINISHED,
                                    eventData=adRequestResult,
                                )
                            )
                            adRequestTracker.onAdPrePlaybackStarted(
                                context,
                                response.value.body()!!, adRequestResult
                            )
                        } else {
                            // The in-progress flag is cleared only on the two error paths; the
                            // success path leaves it unchanged here.
                            AdConfig.setRequestInProgress(false)
                            AdErrorHandler().handleAdErrors(response.value.code(), errorMessage(response.value.message()))
                        }
                    }

                    is ApiResult.Failure -> {
                        AdConfig.setRequestInProgress(false)
                        // Only the error type's string form reaches the tracker; the error itself
                        // is not passed on.
                        adRequestTracker.error(response.errorType.toString())
                    }

                    is ApiResult.Loading -> {}
                }
            }
        }
    }

    /**
     * A non-suspending entry point: it starts a fresh IO-scoped coroutine and returns immediately,
     * so the caller cannot wait for the result. Unlike the suspend version, it uses the notify*
     * tracker methods and sends no AdEventReporter events.
     */
    fun getAdsResponseJava(placement: AdPlacement, bannerSize: BannerSize) {
        CoroutineScope(Dispatchers.IO).launch {
            launch {
                val adRequestTracker = EvtavioAdManager()
                adRequestTracker.notifyAdRequestStarted()
                when (val response = getAd(placement, bannerSize)) {
                    is ApiResult.Success -> {
                        if (response.value.code() == ApiStatusCodes.SUCCESS_CODE) {
                            val ad = response.value.body()?.ad
                            val estimation = ad?.estimation
                            val estRevenue = estimation?.estimatedRevenue!!
                            val estCPM = estimation?.estimatedCpm!!
                            val expiry = ad?.expiry!!
                            val duration = ad?.duration!!
                            var adRequestResult = AdRequestResult(
                                estRevenue,
                                estCPM,
                                expiry,
                                duration
                            )
                            adRequestTracker.notifyAdRequestCompleted(context, adRequestResult)
                            val adSaveOnTrackerMain: MainCoroutineDispatcher = Dispatchers.Main
                            // Pre-playback is switched to the main dispatcher here, while the
                            // suspend version calls it on whatever dispatcher the caller's scope
                            // uses.
                            withContext(adSaveOnTrackerMain) {
                                adRequestTracker.onAdPrePlaybackStarted(
                                    context,
                                    response.value.body()!!, adRequestResult
                                )
                            }
                        } else {
                            AdConfig.setRequestInProgress(false)
                            AdErrorHandler().handleAdErrors(response.value.code(), errorMessage(response.value.message()))
                        }
                    }

                    is ApiResult.Failure -> {
                        AdConfig.setRequestInProgress(false)
                        adRequestTracker.error("${response.errorType}")
                    }

                    is ApiResult.Loading -> {}
                }
            }
        }
    }

    // Geos.
    suspend fun getGeos(): ApiResult<Response<GeosData>> {
        // The geos call sends both bundleId and apiKey, whereas the ad and session calls send only
        // apiKey.
        return safeApiCall {
            val adsApi = AdsApiRegistry.provideAdsApi(AdsApiConfig())
            val bundle = EvtavioInstance.bundleId
            val bundleID = EvtavioInstance.apiKey
            adsApi.getGeos(bundle, bundleID)
        }
    }

    suspend fun getGeosResponse() {
        coroutineScope {
            // The work runs on Dispatchers.IO, but because it sits inside coroutineScope the
            // caller still suspends until it completes.
            launch(Dispatchers.IO) {
                var adAvailabilityManager = EvtavioAdManager()
                when (val response = getGeos()) {
                    is ApiResult.Success -> {
                        // Geos success is checked against OK_CODE rather than SUCCESS_CODE. Every
                        // field is read with ?., so a null body gives an AdAvailabilityResult full
                        // of nulls instead of throwing.
                        if (response.value.code() == ApiStatusCodes.OK_CODE) {

                            val fill = response.value.body()?.fill
                            val estCPM = response.value.body()?.estimation?.estimatedCpm
                            val ads = response.value.body()?.ads
                            val estRevenue = response.value.body()?.estimation?.estimatedRevenue
                            var adAvailabilityResult = AdAvailabilityResult(
                                fill,
                                estCPM,
                                ads,
                                estRevenue
                            )
                            // The suspend variant publishes availability through PrimaryEventBus,
                            // while the Java variant delivers it through the manager's
                            // notifyAdAvailabilityRequestCompleted.
                            PrimaryEventBus.invokeEvent(adAvailabilityResult)
                        } else {
                            // Geos errors use handleErrors, not handleAdErrors, and do not touch
                            // the request-in-progress flag.
                            AdErrorHandler().handleErrors(response.value.code(), errorMessage(response.value.message()))
                        }
                    }

                    is ApiResult.Failure -> {
                        // A geos failure is only written to debug logs, so no listener is told
                        // about it.
                        AdHelper.debugLogs(
                            "Util.ERROR_LOG_Geos " + response.errorType,
                            response.error.toString()
                        )
                    }

                    is ApiResult.Loading -> {}
                }
            }
        }
    }

    /**
     * A fire-and-forget counterpart of getGeosResponse with a single launch, which returns before
     * the request completes.
     */
    fun getGeosResponseJava() {
        CoroutineScope(Dispatchers.IO).launch {
            var adAvailabilityManager = EvtavioAdManager()
            when (val response = getGeos()) {
                is ApiResult.Success -> {
                    if (response.value.code() == ApiStatusCodes.OK_CODE) {

                        val fill = response.value.body()?.fill
                        val estCPM = response.value.body()?.estimation?.estimatedCpm
                        val ads = response.value.body()?.ads
                        val estRevenue = response.value.body()?.estimation?.estimatedRevenue
                        var adAvailabilityResult = AdAvailabilityResult(
                            fill,
                            estCPM, ads, estRevenue
                        )
                        adAvailabilityManager.notifyAdAvailabilityRequestCompleted(
                            adAvailabilityResult
                        )
                    } else {
                        AdErrorHandler().handleErrors(response.value.code(), errorMessage(response.value.message()))
                    }
                }

                is ApiResult.Failure -> {
                    AdHelper.debugLogs(
                        "Util.ERROR_LOG_Geos " + response.errorType,
                        response.error.toString()
                    )
                }

                is ApiResult.Loading -> {}
            }
        }
    }

    //creating session
    suspend fun getSession(): ApiResult<Response<SessionData>> {
        return safeApiCall {
            val adsApi = AdsApiRegistry.provideAdsApi(AdsApiConfig())
            // The session request is built from the context alone, with no placement or size.
            val request = AdHelper.createSessionRequest(context)
            val bundleID = EvtavioInstance.apiKey
            adsApi.sendSession(bundleID, request)
        }
    }

    suspend fun getSessionResponse() {
        coroutineScope {
            launch {
                val result: ApiResult<Response<SessionData>> = getSession()
                when (result) {
                    is ApiResult.Success -> {
                        // No status code is checked here: any Success saves the id, which is null
                        // when the body or its id is missing.
                        val id = result.value.body()?.id
                        AdHelper.saveSessionID(id, context)
                    }

                    is ApiResult.Failure -> {
                        // A session failure is only logged; no id is saved and nothing is retried.
                        AdHelper.debugLogs(
                            "Util.ERROR_LOG_Session " + result.errorType,
                            result.error.toString()
                        )
                    }

                    is ApiResult.Loading -> {}
                }
            }
        }
    }

    /**
     * A fire-and-forget counterpart of getSessionResponse on Dispatchers.IO, which returns before
     * the session id has been saved.
     */
    fun getSessionResponseJava() {
        CoroutineScope(Dispatchers.IO).launch {
            launch {
                when (val result: ApiResult<Response<SessionData>> = getSession()) {
                    is ApiResult.Success -> {
                        val id = result.value.body()?.id
                        AdHelper.saveSessionID(id, context)
                    }

                    is ApiResult.Failure -> {
                        AdHelper.debugLogs(
                            "Util.ERROR_LOG_Session " + result.errorType,
                            result.error.toString()
                        )
                    }

                    is ApiResult.Loading -> {}
                }
            }
        }
    }
}
