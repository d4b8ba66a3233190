/*
 * Turns the result of a network ad request into an AdRequestResult plus, on success, the list of
 * ads built from the response. processResponse dispatches on the Resource state. Successful
 * responses are checked for status code and a non-empty body, then mapped ad by ad. Every other
 * path goes through handleAdRequestFailure, which maps the status code to a result, logs a message
 * and may record the error through errorHandler.
 */
package com.evtavio.sdk.services

import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.responses.AdResponse
import com.evtavio.sdk.data.responses.AdResponseAdUnit
import com.evtavio.sdk.data.responses.EvtavioAds
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.utility.ApiStatusCodes

import retrofit2.Response

internal class AdResponseProcessor(
    private val errorHandler: ErrorHandler,
    private val amDebug: IAMDebug
) {

    fun processResponse(
        resource: Resource<Response<EvtavioAds>>,
        isCached: Boolean
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {
        // Any exception thrown while handling the response becomes a failure with no status code,
        // which lands in the else branch and yields FAILED without recording an error.
        return try {
            when (resource) {
                is Resource.Success -> handleAdRequestSuccess(resource.value, isCached)
                is Resource.Failed -> handleAdRequestFailure(resource.errorType, resource.message, isCached)
                is Resource.Loading -> Pair(AdRequestResult.FAILED, null)
            }
        } catch (ex: Exception) {
            handleAdRequestFailure(null, ex.message, isCached)
        }
    }

    private fun handleAdRequestSuccess(
        response: Response<EvtavioAds>,
        isCached: Boolean
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {
        // A response whose code differs from ApiStatusCodes.SUCCESS_CODE goes to the failure
        // mapping with its own code, so the status-specific results are decided there.
        return if (response.code() == ApiStatusCodes.SUCCESS_CODE) {
            val ads = response.body()
            // A success code with a missing or empty ad list still counts as a failure; this is
            // the only call that passes the response id, so that error record can carry it.
            if (ads == null || ads.ads.isEmpty()) {
                handleAdRequestFailure(response.code(), "response.body()?.ads is null or empty", isCached, ads?.id)
            } else {
                // Every ad gets the response's single ad unit and the same isCached flag, so all
                // ads from one request share unit id, placement and banner size.
                val selroRel = ads.ads.map { createAudioAd(ads.adUnit, it, isCached) }
                amDebug.log("Ad request completed.")
                Pair(AdRequestResult.FINISHED, selroRel)
            }
        } else {
            handleAdRequestFailure(response.code(), response.message(), isCached)
        }
    }

    private fun createAudioAd(
        adUnit: AdResponseAdUnit,
        ad: AdResponse,
        isCached: Boolean
    ): InternalAudioAd {
        return InternalAudioAd(
            id = ad.id,
            ecpm = ad.ecpm,
            creative = ad.creative,
            verification = ad.verification,
            trackingEvents = ad.trackingEvents,
            features = ad.features,
            adUnitId = adUnit.id,
            placement = adUnit.placement,
            bannerSize = adUnit.bannerSize,
            isCached = isCached
        )
    }

    /**
     * The list in the returned pair is always null; only the result value depends on errorCode.
     */
    private fun handleAdRequestFailure(
        errorCode: Int?,
        errorMessage: String?,
        isCached: Boolean,
        adRequestId: String? = null
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {
        // Each listed code picks its own result; for cached requests the message goes to
        // amDebug.log, otherwise to amDebug.print.
        val result = when (errorCode) {
            204 -> {
                logAdResult(isCached, "Ad request ended: no ad available.")
                AdRequestResult.NO_AD_AVAILABLE
            }
            401 -> {
                logAdResult(isCached, "Ad request failed: authentication error, please check that you have added your asset to the dashboard and your API key is correct.")
                AdRequestResult.FAILED
            }
            422 -> {
                logAdResult(isCached, "Ad request failed: invalid ad unit.")
                AdRequestResult.INVALID_AD_UNIT
            }
            410 -> {
                logAdResult(isCached, "Ad request failed: ad unit not found.")
                AdRequestResult.AD_UNIT_NOT_FOUND
            }
            412 -> {
                logAdResult(isCached, "Ad request failed: device not audible, ad request not made.")
                AdRequestResult.DEVICE_NOT_AUDIBLE
            }
            429 -> {
                logAdResult(isCached, "Ad request failed: frequency cap reached for this session.")
                AdRequestResult.FREQUENCY_CAP_REACHED
            }
            else -> {
                // Unlisted codes, including null, use amDebug.log whatever isCached is, and give
                // FAILED.
                logAdResult(true, "Ad request failed. Error: $errorMessage")
                // Codes outside 400..599 are recorded here without the request id; 4xx and 5xx
                // codes are left to the check below, so no code is recorded twice.
                if (errorCode != null && errorCode !in 400..599) {
                    errorHandler.recordError(UnknownError(errorCode, errorMessage))
                }
                AdRequestResult.FAILED
            }
        }
        // Records 4xx and 5xx codes except the four with dedicated results: for example 401 yields
        // FAILED and is recorded here, while 429 yields FREQUENCY_CAP_REACHED and is not recorded.
        if (
            errorCode != null &&
            errorCode in 400..599 &&
            errorCode !in listOf(410, 412, 422, 429)
        ) {
            errorHandler.recordError(UnknownError(errorCode, errorMessage), adRequestId = adRequestId)
        }
        return Pair(result, null)
    }

    private fun logAdResult(debugOnly: Boolean, message: String) {
        if (debugOnly) {
            amDebug.log(message)
        } else {
            amDebug.print(message)
        }
    }
}
