/*
 * Gates native tracking calls on isModuleEnable. While the flag is false, every method logs a
 * debug line and returns without tracking, and getLastNTrackingStr returns "". When enabled, the
 * nine given fields are packed into a string map together with the current timestamp, build number
 * and tracking rid from the game-specific object. That map is handed to the track object under
 * CruxSdkCalraTroPlugin.bridge_vt.trackRouter, through trackEntry, or through trackEntryImmediate
 * with refId and psId added.
 */
package app.tracking

import app.core.TimeUtils
import R.CruxBridge
import R.CruxSdkCalraTroPlugin

/** Wraps TrackBridge operations; calls are ignored while the module is disabled. */
class TrackModule(var isModuleEnable: Boolean = false) {

    fun getLastNTrackingStr(refId: String): String {
        if (!isModuleEnable) {
            CruxBridge.accessor.log.debug(message = "TrackModule is not enable")
            return ""
        }
        return CruxSdkCalraTroPlugin.bridge_vt.trackRouter.track.getLastNTrackingStr(refId)
    }

    fun trackCounter(k: String, p: String, c: String, o: String, f: String, g: String, s: String, co: String, oppId: String) {
        if (!isModuleEnable) {
            CruxBridge.accessor.log.debug(message = "TrackModule is not enable")
            return
        }
        // The timestamp is taken at call time, so each entry carries its own cc.
        val cc = TimeUtils.getCurrentTimestamp().toString()
        val b = CruxBridge.accessor.gameSpecificObj.buildNumber.toString()
        val rid = CruxBridge.accessor.gameSpecificObj.ridForTracking
        CruxSdkCalraTroPlugin.bridge_vt.trackRouter.track.trackEntry(
            mapOf("k" to k, "p" to p, "c" to c, "o" to o, "f" to f, "g" to g,
                "s" to s, "co" to co, "oppId" to oppId, "cc" to cc, "b" to b, "rid" to rid)
        )
    }

    fun trackCounterImmediate(k: String, p: String, c: String, o: String, f: String, g: String, s: String, co: String, oppId: String) {
        if (!isModuleEnable) {
            CruxBridge.accessor.log.debug(message = "TrackModule is not enable")
            return
        }
        val cc = TimeUtils.getCurrentTimestamp().toString()
        val b = CruxBridge.accessor.gameSpecificObj.buildNumber.toString()
        val rid = CruxBridge.accessor.gameSpecificObj.ridForTracking
        // refId reads the same ridForTracking as rid, so both keys hold one value.
        val refId = CruxBridge.accessor.gameSpecificObj.ridForTracking
        val psId = CruxBridge.accessor.gameSpecificObj.psId
        CruxSdkCalraTroPlugin.bridge_vt.trackRouter.track.trackEntryImmediate(
            mapOf("k" to k, "p" to p, "c" to c, "o" to o, "f" to f, "g" to g,
                "s" to s, "co" to co, "oppId" to oppId, "cc" to cc, "b" to b,
                "rid" to rid, "refId" to refId, "psId" to psId)
        )
    }

    fun trackCounterNative(k: String, p: String, c: String, o: String, f: String, g: String, s: String, co: String, oppId: String) {
        if (!isModuleEnable) {
            CruxBridge.accessor.log.debug(message = "TrackModule is not enable")
            return
        }
        // A disabled module already returned above after one log line, so trackCounterImmediate's
        // own check passes here.
        trackCounterImmediate(k, p, c, o, f, g, s, co, oppId)
    }
}
