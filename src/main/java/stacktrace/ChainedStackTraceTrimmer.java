package stacktrace;

/**
 * Tries each trimmer in turn, then falls back to head/tail cutting, so the result fits within
 * maxFrames.
 */
public class ChainedStackTraceTrimmer implements StackTraceTrimmer {
    public final StackTraceTrimmer[] trimmers;
    public final HeadTailStackTraceTrimmer headTailTrimmer;
    public final int maxFrames;

    /**
     * Creates a new {@link ChainedStackTraceTrimmer} using the provided trimmers
     * <br><br>
     * If the received summary's trimmed stacktrace is longer than {@code maxFrames}, then we will
     * invoke a {@link HeadTailStackTraceTrimmer} on it. Since {@link HeadTailStackTraceTrimmer}
     * will always return the received array if it's already within the limit, we know that
     * the trimmed array's length is never greater than {@code maxFrames}.
     * <br>
     * The {@link HeadTailStackTraceTrimmer} is invoked because it's the most generic trimmer - it
     * will work on any array, but looses context in some cases.
     *
     * @param maxFrames The max number of frames to generate when using the trimmers.
     * @param trimmers  An array of trimmers to trim medium arrays.
     */
    public ChainedStackTraceTrimmer(final int maxFrames, final StackTraceTrimmer... trimmers) {
        this.maxFrames = maxFrames;
        this.trimmers = trimmers;
        this.headTailTrimmer = new HeadTailStackTraceTrimmer(maxFrames);
    }

    @Override
    public StackTraceElement[] getTrimmedStackTrace(final StackTraceElement[] st) {
        if (st.length <=  maxFrames) {
            return st;
        }

        StackTraceElement[] trimmed = st;
        // Each trimmer is given the original st, not the previous result. The loop keeps the first
        // result within maxFrames, or else the last one tried.
        for (final StackTraceTrimmer trimmer : trimmers) {
            if (trimmed.length <= maxFrames) {
                break;
            }
            trimmed = trimmer.getTrimmedStackTrace(st);
        }

        // Head/tail cutting is the last resort when no trimmer brought the trace under the limit.
        if (trimmed.length > maxFrames) {
            return headTailTrimmer.getTrimmedStackTrace(trimmed);
        }

        return trimmed;
    }
}
