/*
 * Codec decoder exception that also records the identity hash of the output surface and whether
 * that surface was valid when the exception was created.
 */
package media.codec;

import codec.CodecDecoderException;
import codec.CodecInfo;

import android.view.Surface;

import androidx.annotation.Nullable;

public class DecoderSurfaceException extends CodecDecoderException {

    public final int surfaceHash;

    public final boolean surfaceValid;

    public DecoderSurfaceException(
            Throwable cause, @Nullable CodecInfo codecInfo, @Nullable Surface surface) {
        super(cause, codecInfo);
        surfaceHash = System.identityHashCode(surface);
        // A null surface counts as valid, and System.identityHashCode returns 0 for null.
        surfaceValid = surface == null || surface.isValid();
    }
}
