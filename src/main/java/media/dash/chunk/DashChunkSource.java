/*
 * Turns a parsed DASH manifest into a flat list of download chunks, each pairing a start time with
 * a data spec for one request. getSegments casts the session to a Manifest and hands it to
 * buildAllChunks, which walks every period and adaptation set. addSegmentsForAdaptationSet
 * resolves each representation's segment index through loadSegmentIndex and emits its
 * initialization, index and media chunks. Each representation's chunks share one base URL picked
 * by baseUrlSelector.
 */
package media.dash.chunk;

import download.DownloadException;
import download.InstallSession;
import download.UpdateSession;

import dash.BaseUrlSelector;
import dash.ChunkIndexSegmentIndex;
import dash.DashChunkUtil;
import dash.SegmentIndex;

import manifest.AdaptationSet;
import manifest.Manifest;
import manifest.ManifestParser;
import manifest.Period;
import manifest.RangedUri;
import manifest.Representation;

import index.ChunkIndex;

import source.DataSourceFactory;

import data.JsonUtils;
import data.ManifestLoader;

import host.ChunkHost;

import util.Loadable;
import util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class DashChunkSource extends UpdateSession {
    public final BaseUrlSelector baseUrlSelector;

    public DashChunkSource(DataSourceFactory dataSource, ChunkHost.Listener loadErrorHandlingPolicy) {
        // The default executor runs each task at once on the calling thread, so loads are
        // synchronous unless another executor is given.
        this(dataSource, loadErrorHandlingPolicy, new Executor() {
            @Override
            public final void execute(Runnable r) {
                r.run();
            }
        });
    }

    public DashChunkSource(DataSourceFactory dataSource, ChunkHost.Listener loadErrorHandlingPolicy, Executor loadExecutor) {
        // Supplies a new ManifestParser as the loader factory and 20000 as the final long argument
        // of the superclass constructor.
        this(dataSource, new ManifestParser(), loadErrorHandlingPolicy, loadExecutor, 20000L);
    }

    @Deprecated
    public DashChunkSource(DataSourceFactory dataSource, ManifestLoader.Factory loadErrorHandlingPolicy, ChunkHost.Listener parser, Executor loadExecutor) {
        this(dataSource, loadErrorHandlingPolicy, parser, loadExecutor, 20000L);
    }

    public DashChunkSource(DataSourceFactory dataSource, ManifestLoader.Factory duplicateManifestTimeMs, ChunkHost.Listener loadExecutor, Executor loadErrorHandlingPolicy, long parser) {
        super(dataSource, duplicateManifestTimeMs, loadExecutor, loadErrorHandlingPolicy, parser);
        this.baseUrlSelector = new BaseUrlSelector();
    }

    /**
     * Appends chunks for each representation of one adaptation set to arrayList. As buildAllChunks
     * calls it, adaptationSetDurationMs carries the period start in microseconds and out carries
     * the period duration in microseconds. When allowIncomplete is true, a representation whose
     * index load fails with an IOException is skipped.
     */
    public final void addSegmentsForAdaptationSet(final JsonUtils dataSource, AdaptationSet adaptationSet, long adaptationSetDurationMs, long out, boolean allowIncomplete, ArrayList arrayList) {
        try {
            for (int i = 0; i < adaptationSet.representations.size(); i++) {
                Representation representation = (Representation) adaptationSet.representations.get(i);
                SegmentIndex loadSegmentIndex;
                try {
                    loadSegmentIndex = loadSegmentIndex(dataSource, adaptationSet.id, representation, allowIncomplete);
                    if (loadSegmentIndex == null) {
                        throw new DownloadException("Missing segment index");
                    }
                } catch (IOException e) {
                    if (!allowIncomplete) {
                        throw e;
                    }
                    continue;
                }
                // The count is taken over the period duration; -1 marks an index with no end,
                // which cannot become a finite chunk list, so the build fails.
                long segmentCount = loadSegmentIndex.getSegmentCount(out);
                if (segmentCount == -1) {
                    throw new DownloadException("Unbounded segment index");
                }
                // castNonNull asserts that a URL was selected; that one base URL serves the
                // initialization, index and media chunks of this representation.
                String castNonNull = Util.castNonNull(this.baseUrlSelector.selectBaseUrl(representation.baseUrls)).url;
                RangedUri initializationUri = representation.getInitializationUri();
                if (initializationUri != null) {
                    arrayList.add(createSegmentChunk(representation, castNonNull, adaptationSetDurationMs, initializationUri));
                }
                RangedUri indexUri = representation.getIndexUri();
                if (indexUri != null) {
                    arrayList.add(createSegmentChunk(representation, castNonNull, adaptationSetDurationMs, indexUri));
                }
                long firstSegmentNum = loadSegmentIndex.getFirstSegmentNum();
                // Segment numbers are inclusive: first 5 with count 3 gives last 7 and chunks 5, 6
                // and 7; a count of 0 gives last 4 and no media chunks.
                long lastSegmentNum = firstSegmentNum + segmentCount - 1;
                for (long segmentNum = firstSegmentNum; segmentNum <= lastSegmentNum; segmentNum++) {
                    // A media chunk's time is the period start plus the segment offset, e.g.
                    // 10000000 us plus 2000000 us gives 12000000 us.
                    arrayList.add(createSegmentChunk(representation, castNonNull, adaptationSetDurationMs + loadSegmentIndex.getTimeUs(segmentNum), loadSegmentIndex.getSegmentUrl(segmentNum)));
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final UpdateSession.Chunk createSegmentChunk(Representation representation, String startTimeUnixNanos, long rangedUri, RangedUri mediaTimeNanos) {
        // The String argument is the base URL, the long is the chunk start time and the RangedUri
        // is the range to fetch; the trailing 0 goes unchanged to buildDataSpec.
        return new UpdateSession.Chunk(rangedUri, DashChunkUtil.buildDataSpec(representation, startTimeUnixNanos, mediaTimeNanos, 0));
    }

    public final SegmentIndex loadSegmentIndex(final JsonUtils dataSource, final int adaptationSetId, final Representation representation, final boolean allowNullIndex) {
        SegmentIndex index = representation.getIndex();
        if (index != null) {
            return index;
        }
        // Without an index in the manifest, the chunk index is loaded through the inherited
        // execute, which is given allowNullIndex and may return null instead of a result.
        ChunkIndex o = (ChunkIndex) execute(new Loadable() {
            @Override
            public ChunkIndex load() {
                try {
                    return DashChunkUtil.loadChunkIndex(dataSource, adaptationSetId, representation);
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }
        }, allowNullIndex);
        if (o == null) {
            return null;
        }
        return new ChunkIndexSegmentIndex(o, representation.presentationTimeOffset);
    }

    public List buildAllChunks(final JsonUtils dataSource, Manifest chunkIndex, boolean dataSpec) {
        // Chunks come out ordered by period, then adaptation set, then representation, with each
        // representation's initialization and index chunks ahead of its media segments.
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < chunkIndex.getPeriodCount(); i++) {
            Period period = chunkIndex.getPeriod(i);
            long msToUs = Util.msToUs(period.startMs);
            long periodDurationUs = chunkIndex.getPeriodDurationUs(i);
            List list = period.adaptationSets;
            for (int j = 0; j < list.size(); j++) {
                addSegmentsForAdaptationSet(dataSource, (AdaptationSet) list.get(j), msToUs, periodDurationUs, dataSpec, arrayList);
            }
        }
        return arrayList;
    }

    @Override
    public List getSegments(JsonUtils dataSource, InstallSession chunks, boolean dataSpec) {
        return buildAllChunks(dataSource, (Manifest) chunks, dataSpec);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
