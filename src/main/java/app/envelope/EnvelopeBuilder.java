/*
 * Declares two builders: one turns an AppLog into the final Envelope of a SessionPayload, the
 * other turns an AppContext into an InitialSession.
 */
package app.envelope;

import io.embrace.android.embracesdk.internal.payload.Envelope;
import io.embrace.android.embracesdk.internal.payload.SessionPayload;

import app.session.InitialSession;

import org.jetbrains.annotations.NotNull;

public interface EnvelopeBuilder {
    @NotNull
    Envelope<SessionPayload> buildFinalEnvelope(@NotNull AppLog showLog);

    @NotNull
    InitialSession buildInitialSession(@NotNull AppContext envelopeResource);
}
