/*
 * Wraps a session payload in an Envelope, adding resource and metadata from the injected sources.
 * Callers pass the end type, custom-span flag and session id, which go unchanged to the payload
 * source.
 */
package telemetry.session

import app.envelope2.EnvelopeResourceSource
import io.embrace.android.embracesdk.internal.payload.Envelope
import io.embrace.android.embracesdk.internal.payload.SessionPayload
import telemetry.lifecycle.SessionEndType
import envelope.EnvelopeMetadataProvider

class SpanEnvelopeFactory(
    @JvmField val metadataSource: EnvelopeMetadataProvider,
    @JvmField val resourceSource: EnvelopeResourceSource,
    @JvmField val sessionPayloadSource: SessionPayloadSource,
) : SpanEnvelopeSource {
    /**
     * Arguments are evaluated in order, so resource and metadata are read before the payload
     * builder runs; the version "0.1.0" and type "spans" are fixed literals.
     */
    override fun getEnvelope(
        endType: SessionEndType,
        exportCustomSpans: Boolean,
        sessionId: String?,
    ): Envelope<SessionPayload> = Envelope(
        resourceSource.getEnvelopeResource(),
        metadataSource.getEnvelopeMetadata(),
        "0.1.0",
        "spans",
        sessionPayloadSource.getSessionPayload(endType, exportCustomSpans, sessionId),
    )
}
