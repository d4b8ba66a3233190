/*
 * Defines how a chunk extractor is created, set up, fed input and queried. A factory builds
 * instances and may return null. init supplies an optional track output provider and time bounds,
 * read consumes input, getChunkIndex and getSampleFormats expose what was found (either may be
 * null), and release frees the extractor.
 */
package media.chunk;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.List;

import media.extractor.ChunkIndex;
import media.extractor.ExtractorInput;
import media.extractor.TrackingIndexState;

import media.format.Format;

import media.player.PlayerId;

public interface MediaExtractor {

    /** Factory for {@link MediaExtractor} instances. */
    interface ExtractorFactory {

        /**
         * Returns a new {@link MediaExtractor} instance, or null.
         */
        @Nullable MediaExtractor createProgressiveMediaExtractor(
                int trackType,
                Format format,
                boolean formatList,
                List<Format> trackIndex,
                @Nullable TrackingIndexState muxedCaptionTrackIndicesOutSource,
                PlayerId playerId);
    }

    /**
     * Maps a track id and type to the state that receives that track's output.
     */
    interface TrackOutputProvider {
        TrackingIndexState track(int id, int type);
    }

    @Nullable
    ChunkIndex getChunkIndex();

    void release();

    void init(
            @Nullable TrackOutputProvider trackOutputProvider,
            long startTimeUs,
            long endTimeUs
    );

    @Nullable
    Format[] getSampleFormats();

    boolean read(ExtractorInput input) throws IOException;
}
