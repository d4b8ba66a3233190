/*
 * Feeds AdResponseProcessor Retrofit responses wrapped in Resource.Success. It checks how HTTP
 * statuses map to AdRequestResult values and which of them reach the error handler. The ad body is
 * parsed by Gson with lower-case-with-underscores naming, so snake_case keys such as ad_unit and
 * banner_size fill the camel-case fields. The error handler keeps each recorded error's code and
 * request id in recorded, and always returns an empty set of unique errors.
 */
package com.evtavio.sdk.services

import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.enums.BannerSize
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.responses.EvtavioAds
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.EvtavioError
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response

class AdResponseProcessorTest {
    /**
     * One pair of error code and ad request id per recordError call.
     */
    private val recorded = mutableListOf<Pair<Int, String?>>()
    private val errorHandler = object : ErrorHandler {
        override fun recordError(error: Exception, adId: String?, adRequestId: String?) {
            // The code is read through EvtavioError, so any other exception type passed here would
            // fail the test with a cast error.
            recorded += (error as EvtavioError).code to adRequestId
        }
        override fun getUniqueErrors(): Set<EvtavioError> = emptySet()
    }
    private val debug = object : IAMDebug {
        override fun log(message: String) {}
        override fun print(message: String) {}
    }
    private val processor = AdResponseProcessor(errorHandler, debug)

    // The server's answer, as the SDK's Gson reads it.
    private val ads = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().fromJson(
        """{"id":"request-1","ad_unit":{"id":"rewarded_320x50","placement":"REWARDED","banner_size":"MOBILE_LEADERBOARD"},
           "ads":[{"id":"ad-1","ecpm":{"value":4000000,"currency":"USD"},
             "creative":{"url":"http://127.0.0.1/a.mp3","duration":5000},
             "verification":{"nodes":[]},"tracking_events":{"acknowledged":[]},
             "features":{"countdown":{"initial_value":5000},"progress_bar":{"duration":5000,"initial_value":5000},
               "skip":{"delay":5001},"mute":{"delay":5001},"playback":{"volume_threshold":0.2}}}]}""",
        EvtavioAds::class.java
    )

    @Test
    fun mapsTheServersStatusesToResultsAndRecordsUnexpectedOnes() {
        // A 201 with one ad gives FINISHED and a one-item list. single() fails the test if more or
        // fewer ads come back.
        val (created, parsed) = processor.processResponse(Resource.Success(Response.success(201, ads)), false)
        assertEquals(AdRequestResult.FINISHED, created)
        val ad = parsed!!.single()
        assertEquals("ad-1", ad.id)
        assertEquals("rewarded_320x50", ad.adUnitId)
        assertEquals(Placement.REWARDED, ad.placement)
        assertEquals(BannerSize.MOBILE_LEADERBOARD, ad.bannerSize)
        // The ad unit's id, placement and banner size are carried onto each parsed ad.
        assertTrue(ad.isRewarded())

        // Error responses carry an empty JSON body, so only the status code decides the result.
        fun status(code: Int) = processor.processResponse(
            Resource.Success(Response.error<EvtavioAds>(code, "{}".toResponseBody())), false
        ).first
        // The 204 uses a copy of the body with no ads and gives NO_AD_AVAILABLE.
        assertEquals(AdRequestResult.NO_AD_AVAILABLE, processor.processResponse(Resource.Success(Response.success(204, ads.copy(ads = emptyList()))), false).first)
        assertEquals(AdRequestResult.FREQUENCY_CAP_REACHED, status(429))
        assertEquals(AdRequestResult.INVALID_AD_UNIT, status(422))
        // 500 has no mapping of its own, so it falls to FAILED.
        assertEquals(AdRequestResult.FAILED, status(500))
        // Only the unexpected status is reported; the mapped ones are the server's ordinary answers.
        assertEquals(listOf(500), recorded.map { it.first }.distinct())
    }
}
