/*
 * Runs one ad request from start to finish. requestAd first stops with FAILED and a null ad list
 * if the API key is missing or there is no connection. Otherwise it builds the request with the
 * advertising ID it has stored, sends it, and lets the response processor produce the final result
 * pair. The advertising ID comes in separately through onAdvertisingIdRetrieve, so requests made
 * before that call use the initial field value. The companion factory creates the service, builder
 * and processor and returns the coordinator along with the DeveloperUtility it built.
 */
package com.evtavio.sdk.services

import android.content.Context

import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.interfaces.managers.IAdRequestManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdClientCallback
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.interfaces.utility.IRegulatoryService
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.NetworkModule
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.utility.DeveloperUtility
import com.evtavio.sdk.utility.InternetCheckService

// Orchestrates the ad request flow: builds the payload with AdRequestBuilder, sends it through
// AdRequestService and hands the result to AdResponseProcessor.
internal class AdRequestCoordinator(
    // region dependencies

    private val adRequestService: AdRequestService,
    private val adRequestBuilder: AdRequestBuilder,
    private val adResponseProcessor: AdResponseProcessor,
    private val internetCheckService: InternetCheckService,
    private val evtavioSettings: EvtavioSettings,
    private val amDebug: IAMDebug,

    // endregion dependencies
) : IAdRequestManager, IAdvertisingIdClientCallback {

    // region state
    private var advertisingId: String = ""
    // endregion state

    // region IAdvertisingIdClientCallback
    override fun onAdvertisingIdRetrieve(advertisingId: String) {
        // Overwrites any earlier ID. Only requests that start after this call pick up the new
        // value.
        this.advertisingId = advertisingId
    }
    // endregion IAdvertisingIdClientCallback

    // region IAdRequestManager

    override suspend fun requestAd(
        context: Context,
        isTestAds: Boolean,
        isCached: Boolean,
        adUnitId: String,
        moment: Moment?
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {
        // A null key ends the request before any building or network work, and the caller gets
        // FAILED with no ads.
        if (evtavioSettings.apiKey == null) {
            amDebug.print("Can't request and play ad: API key or bundle ID is missing. Please ensure the initialize function is called.")
            return Pair(AdRequestResult.FAILED, null)
        }

        // Connectivity is checked before the payload is built, so an offline device costs no
        // request building.
        if (!internetCheckService.isConnected()) {
            amDebug.print("Ad request failed: the internet is not reachable.")
            return Pair(AdRequestResult.FAILED, null)
        }

        amDebug.log("Ad request started.")

        // The field is read once into a local, so the builder and fetchAds get the same ID even if
        // the callback replaces the field while this suspend function is paused.
        val currentAdvertisingId = this.advertisingId
        val request = adRequestBuilder.buildAdRequest(
            context,
            currentAdvertisingId,
            isTestAds,
            isCached,
            adUnitId,
            moment
        )

        // The same ID also decides which endpoint fetchAds uses, so the payload and the endpoint
        // always agree.
        val response = adRequestService.fetchAds(request, currentAdvertisingId)

        // isCached is passed again here, so the processor can tell a cached request from a live
        // one when it turns the Resource into the result pair.
        return adResponseProcessor.processResponse(response, isCached)
    }

    // endregion IAdRequestManager

    // region factory

    companion object {

        /**
         * Constructs AdRequestCoordinator together with its collaborators and returns it
         * along with the DeveloperUtility handed to the AdRequestBuilder.
         */
        fun create(
            context: Context,
            networkModule: NetworkModule,
            sessionRepository: SessionRepository,
            evtavioSettings: EvtavioSettings,
            sdkVersion: String,
            deviceId: String?,
            advertisingIdUtility: IAdvertisingIdUtility,
            deviceUtility: IDeviceUtility,
            regulatoryService: IRegulatoryService,
            volumeService: VolumeService,
            frequencyCapService: FrequencyCapService,
            errorHandler: ErrorHandler,
            amDebug: IAMDebug,
            internetCheckService: InternetCheckService,
        ): AdRequestCoordinatorResult {
            // The collaborators are built in dependency order, and the coordinator is created last
            // because it needs all of them.
            val adRequestService = AdRequestService(
                networkModule = networkModule,
                sessionRepository = sessionRepository,
                evtavioSettings = evtavioSettings,
                regulatoryService = regulatoryService
            )

            // A single DeveloperUtility goes to the builder and is also returned, so the caller
            // holds the same instance the builder uses.
            val developerUtility = DeveloperUtility(context)

            val adRequestBuilder = AdRequestBuilder(
                sdkVersion,
                deviceId,
                evtavioSettings,
                advertisingIdUtility,
                deviceUtility,
                regulatoryService,
                sessionRepository,
                volumeService,
                frequencyCapService,
                developerUtility
            )

            val adResponseProcessor = AdResponseProcessor(
                errorHandler = errorHandler,
                amDebug = amDebug
            )

            // create does not pass the coordinator to anything that would call
            // onAdvertisingIdRetrieve. Until that callback runs, requests carry the initial
            // advertisingId value.
            val coordinator = AdRequestCoordinator(
                adRequestService = adRequestService,
                adRequestBuilder = adRequestBuilder,
                adResponseProcessor = adResponseProcessor,
                internetCheckService = internetCheckService,
                evtavioSettings = evtavioSettings,
                amDebug = amDebug
            )

            return AdRequestCoordinatorResult(
                coordinator = coordinator,
                developerUtility = developerUtility
            )
        }
    }

    // endregion factory
}
