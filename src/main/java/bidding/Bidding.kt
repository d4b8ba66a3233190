/*
 * Sends the app registration and bid requests to the RTB server as JSON POSTs on IO coroutines,
 * and delivers every answer on the main thread. SdkInitializer.initialize has to run first,
 * because it stores the App that every bid request embeds. BidRequestManager builds a typed
 * request for a BannerAdParam and assembles a JSON object by hand for anything else. It then
 * decodes the reply into a BidResponse for its listener.
 */
package bidding

import adparams.BannerAdParam
import android.content.Context
import android.os.Build
import callbacks.SdkInitCallback
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put
import requests.ApiRequest
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.bidmanager.data.impressions.BannerImpression
import tech.jalvalor.cracklertbsdk.bidmanager.data.impressions.InterstitialImpression
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.App
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Device
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Regulation
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.User
import tech.jalvalor.cracklertbsdk.bidmanager.data.request.BannerBidRequest
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse
import tech.jalvalor.cracklertbsdk.error.AdError

/** The RTB back end's base URL; the system property crackle.server points it elsewhere. */
internal val rtbServer: String get() = System.getProperty("crackle.server", "") + "/rtb"

/**
 * Unknown keys in server replies are skipped, and default values are still written into outgoing
 * requests.
 */
internal val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

/** Registers the app with the RTB back end. */
object SdkInitializer {
    /**
     * Holds empty ids until initialize runs; bids requested before that carry them.
     */
    internal var app = App("", "")

    /**
     * A null result.data counts as failure and reports code 900 with the error text, or an empty
     * message.
     */
    fun initialize(context: Context, appId: String, callback: SdkInitCallback) {
        app = App(appId, context.packageName)
        CoroutineScope(Dispatchers.IO).launch {
            val result = ApiRequest("$rtbServer/init", "POST", null, null, json.encodeToString(App.serializer(), app))
            withContext(Dispatchers.Main) {
                if (result.data != null) callback.onSuccess() else callback.onFailure(AdError(900, result.error.orEmpty()))
            }
        }
    }
}

/** Told of the bid a request won, or why there is none. */
interface BidListener {
    fun onBidReceived(bidResponse: BidResponse)
    fun onBidFailed(error: AdError)
}

/** Asks the bid server for one impression (or a banner's sizes) and hands the answer to the listener on the main thread. */
class BidRequestManager(private val impression: Any) {
    /**
     * Read only when the reply arrives, so a listener that is still null drops the answer.
     */
    var listener: BidListener? = null

    fun requestBid() {
        val device = Device("android", Build.VERSION.RELEASE.orEmpty(), Build.MODEL.orEmpty(), Locale.getDefault().language)
        val user = User("", "")
        val regs = Regulation(CrackleRtbSdk.coppaConsent, 0, "", "")
        // The impression must be a BannerAdParam or an InterstitialImpression; for any other type,
        // the cast in the else branch throws.
        val body = when (impression) {
            is BannerAdParam -> json.encodeToString(BannerBidRequest.serializer(), BannerBidRequest(
                device, user, BannerImpression((impressionCounter++).toString(), impression.adUnitId, impression.floorPrice, "USD", impression.adSizes),
                SdkInitializer.app, 1000, "USD", regs,
            ))
            else -> buildJsonObject {
                put("device", json.encodeToJsonElement(device))
                put("user", json.encodeToJsonElement(user))
                put("imp", json.encodeToJsonElement(impression as InterstitialImpression))
                put("app", json.encodeToJsonElement(SdkInitializer.app))
                put("tMax", 1000)
                put("cur", "USD")
                put("regs", json.encodeToJsonElement(regs))
            }.toString()
        }
        CoroutineScope(Dispatchers.IO).launch {
            val result = ApiRequest("$rtbServer/bid", "POST", null, null, body)
            // A null or empty body counts as no bid. The failure then carries code 204 and the
            // error text, or "No bid".
            val bid = result.data?.takeIf { it.isNotEmpty() }?.let { json.decodeFromString(BidResponse.serializer(), it) }
            withContext(Dispatchers.Main) {
                if (bid != null) listener?.onBidReceived(bid)
                else listener?.onBidFailed(AdError(204, result.error ?: "No bid"))
            }
        }
    }

    companion object {
        /**
         * Shared by every BidRequestManager, so impression ids rise across all of them.
         */
        var impressionCounter: Int = 1
    }
}
