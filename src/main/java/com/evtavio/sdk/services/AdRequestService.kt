/*
 * Sends one ad request over the network and returns the result wrapped in a Resource. Every call
 * to fetchAds builds a new ads API for the chosen base URL with the session timeout, then posts
 * the request to the matching path with the API key and session headers. The tracking base and
 * path are used only when three things hold: the advertising ID is valid, contextual-only mode is
 * off, and COPPA does not apply.
 */
package com.evtavio.sdk.services

import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.requests.EvtavioAdRequest
import com.evtavio.sdk.data.responses.EvtavioAds
import com.evtavio.sdk.interfaces.utility.IRegulatoryService
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.NetworkModule
import com.evtavio.sdk.repositories.SessionRepository

import retrofit2.Response

// Sends ad requests to the ad server, choosing the tracking or non-tracking endpoint.
internal class AdRequestService(
    // region dependencies

    private val networkModule: NetworkModule,
    private val sessionRepository: SessionRepository,
    private val evtavioSettings: EvtavioSettings,
    private val regulatoryService: IRegulatoryService,

    // endregion dependencies
) : ISafeCall {

    // region utility functions

    private fun getAdRequestBaseURL(advertisingId: String): String {
        // For example, a valid ID with onlySendContextualSignals set to true still gets the
        // non-tracking base.
        return if (evtavioSettings.isAdvertisingIdValid(advertisingId) &&
            !evtavioSettings.onlySendContextualSignals &&
            !coppaApplies()
        ) {
            sessionRepository.baseTrackingURL
        } else {
            sessionRepository.baseNonTrackingURL
        }
    }

    /**
     * This repeats the condition in getAdRequestBaseURL. If the two ever differ, a tracking base
     * could be paired with a non-tracking path.
     */
    private fun getAdRequestPathURL(advertisingId: String): String {
        return if (evtavioSettings.isAdvertisingIdValid(advertisingId) &&
            !evtavioSettings.onlySendContextualSignals &&
            !coppaApplies()
        ) {
            sessionRepository.pathTrackingURL
        } else {
            sessionRepository.pathNonTrackingURL
        }
    }

    // endregion utility functions

    // region ad request

    suspend fun fetchAds(
        adRequest: EvtavioAdRequest,
        advertisingId: String,
    ): Resource<Response<EvtavioAds>> {
        // The network call runs inside safeApiCall, which returns the Resource that the
        // coordinator's response processor reads.
        return safeApiCall {
            // The API is built again on every call, so a change to the base URL or timeout in the
            // session takes effect on the next request.
            networkModule.provideAdsApi(
                RemoteDataSource(getAdRequestBaseURL(advertisingId)),
                sessionRepository.requestTimeout.toLong()
            ).getAd(
                getAdRequestPathURL(advertisingId),
                adRequest,
                evtavioSettings.apiKey ?: "",
                sessionRepository.headers
            )
        }
    }

    /**
     * COPPA applies if either source says so. A null regulatory value counts as not applying.
     */
    private fun coppaApplies(): Boolean =
        sessionRepository.coppaApplies || regulatoryService.coppaApplies == true

    // endregion ad request
}
