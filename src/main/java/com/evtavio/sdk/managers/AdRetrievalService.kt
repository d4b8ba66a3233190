package com.evtavio.sdk.managers

import android.content.Context

import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.services.AdRequestCoordinator
import com.evtavio.sdk.services.IAdStorageService

/**
 * Handles ad retrieval from cache or server
 * Single responsibility: Ad fetching logic
 */
internal class AdRetrievalService(
    private val adStorageService: IAdStorageService,
    private val adRequestCoordinator: AdRequestCoordinator
) {

    suspend fun retrieveAd(
        context: Context,
        isTestAds: Boolean,
        adUnitId: String,
        moment: Moment? = null
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {
        // First try to get cached ads
        val cachedAds = adStorageService.getCachedAdSequence(adUnitId)
        // A non-empty cached sequence is returned as FINISHED without contacting the coordinator;
        // null and empty both fall through to a server request.
        if (!cachedAds.isNullOrEmpty()) {
            return Pair(AdRequestResult.FINISHED, cachedAds)
        }

        // If no cached ads, request from server
        val (result, ad) = adRequestCoordinator.requestAd(context, isTestAds, false, adUnitId, moment)
        // The coordinator's result is passed on unchanged, and its list may be null.
        return Pair(result, ad)
    }
}
