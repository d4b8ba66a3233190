/*
 * Supplies a non-null EnvelopeMetadata through its single method.
 */
package envelope;

import io.embrace.android.embracesdk.internal.payload.EnvelopeMetadata;

import org.jetbrains.annotations.NotNull;

public interface EnvelopeMetadataProvider {
    @NotNull
    EnvelopeMetadata getEnvelopeMetadata();
}
