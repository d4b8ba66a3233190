/*
 * Listener called just before a video frame is rendered, receiving its presentation and release
 * times, its format and an optional MediaFormat.
 */
package media.codec;

import android.media.MediaFormat;

import androidx.annotation.Nullable;

import media.Format;

public interface VideoFrameRenderListener {

  void onVideoFrameAboutToBeRendered(
          long presentationTimeUs,
          long releaseTimeNs,
          Format format,
          @Nullable MediaFormat mediaFormat);

}
