package ad.player

import android.content.Context
import com.evtavio.sdk.init.EvtavioInstance
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import java.io.IOException

/**
 * Runs off the main thread because getAdvertisingIdInfo blocks and must not be called there; the
 * result lands in EvtavioInstance.advertising_id.
 */
class AdvertisingIdThread(val context: Context) : Thread() {
    override fun run() {
        EvtavioInstance.advertising_id = getIdThread(context)
    }


    fun getIdThread(context: Context): String {
        var info: AdvertisingIdClient.Info? = null
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: IOException) {
            return EvtavioInstance.NOT_FOUND
        } catch (e: GooglePlayServicesAvailabilityException) {
            return EvtavioInstance.NOT_FOUND
        } catch (e: GooglePlayServicesNotAvailableException) {
            return EvtavioInstance.NOT_FOUND
        }
        // A null id returns NOT_FOUND.
        val adId = info?.id ?: return EvtavioInstance.NOT_FOUND
        return adId
    }
}
