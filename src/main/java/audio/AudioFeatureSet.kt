/*
 * Holds the audio surfacing and mediated-layer features and reports whether each is enabled.
 * Session data comes only from the surfacing feature.
 */
package audio

import app.audio2.AudioSurfacingFeature
import drasano.AudioMediatedFeature
import kotlinx.serialization.json.JsonObject

class AudioFeatureSet() {

    val audioSurfacing: AudioSurfacingFeature = AudioSurfacingFeature()
    val audioMediatedLayer: AudioMediatedFeature = AudioMediatedFeature()

    fun getAudioSurfacingEligibility(): Boolean {
        return audioSurfacing.featureEnabled
    }

    fun getAudioMediatedLayerEligibility(): Boolean {
        return audioMediatedLayer.featureEnabled
    }

    fun getSessionData(data: JsonObject): JsonObject {
        return audioSurfacing.getSessionData(data)
    }

    /**
     * Surfacing must initialize first, because the mediated layer starts only if surfacing reports
     * itself enabled afterwards.
     */
    fun initialize() {
        audioSurfacing.initialize()
        if (audioSurfacing.featureEnabled) {
            audioMediatedLayer.initialize()
        }

    }
}
