/*
 * Fetches a redirect token for an ad click and opens the click-through URL in a browser, and posts
 * ad events to the ads API. Each network call is wrapped in safeApiCall from SafeCaller, so
 * callers receive an ApiResult instead of a bare Retrofit Response.
 */
package ad.player

import ads.api.AdsApiConfig
import ads.api.ApiResult
import ads.model.RedirectTokenResponse
import ads.registry.AdsApiRegistry
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import api.status.AdHelper
import com.evtavio.sdk.init.EvtavioInstance
import events.EventData
import events.EventRequest
import events.EventSource
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import network.SafeCaller
import retrofit2.Response

class RedirectRepository : SafeCaller {
    suspend fun getRedirectToken(adId: String): ApiResult<Response<RedirectTokenResponse>> {
        return safeApiCall {
            AdsApiRegistry.provideAdsApi(AdsApiConfig()).getRedirectToken(adId, EvtavioInstance.apiKey)
        }
    }

    /**
     * Sends the clickthrough event first; coroutineScope then suspends until the launched child
     * has fetched the token and tried to open the browser.
     */
    suspend fun getRedirectTokenResponse(context: Context, adId: String) {
        RuntimesConfig.sendEvents("clickthrough")
        coroutineScope {
            launch {
                val adManager = EvtavioAdManager()
                var response = getRedirectToken(adId)
                when (response) {
                    is ApiResult.Success -> {
                        val redirectToken = response.value.body()?.redirectToken
                        // A successful call with no token in the body opens nothing. With adId
                        // "42" and token "abc" the URI is BASE_URL followed by
                        // v2/ads/42/clickthrough?redirect_token=abc.
                        if (redirectToken != null) {
                            val browserIntent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(AdHelper.BASE_URL + "v2/ads/" + adId + "/clickthrough" + "?redirect_token=" + redirectToken)
                            )
                            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started
                            // from a non-Activity context such as the application context.
                            if (context !is Activity) {
                                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            // startActivity throws if no app can handle the view intent; the
                            // exception is only printed, so the coroutine still completes.
                            try {
                                context.startActivity(browserIntent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    is ApiResult.Failure -> {
                        // Failures reach the ad manager as the error type's string form; Loading
                        // results are ignored.
                        adManager.error("${response.errorType}")
                    }

                    is ApiResult.Loading -> {

                    }
                }
            }
        }
    }

    /**
     * Packs the event data, ad id and source into an EventRequest and sends it with the event type
     * and API key.
     */
    suspend fun sendEvents(
        eventSource: EventSource,
        adId: String,
        eventType: String,
        eventData: EventData
    ): ApiResult<Response<Any>> {
        return safeApiCall {
            AdsApiRegistry.provideAdsApi(AdsApiConfig())
                .sendEvents(eventType, EventRequest(eventData, adId, eventSource), EvtavioInstance.apiKey)
        }
    }
}
