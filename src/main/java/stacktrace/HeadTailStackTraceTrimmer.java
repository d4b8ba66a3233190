/*
 * Cuts an over-long trace to exactly maxFrames by keeping its first and last frames, the head
 * taking the extra frame when maxFrames is odd: for 5, three head frames and two tail frames.
 */
package stacktrace;

public class HeadTailStackTraceTrimmer implements StackTraceTrimmer {
    public final int maxFrames;

    public HeadTailStackTraceTrimmer(final int maxFrames) {
        this.maxFrames = maxFrames;
    }

    @Override
    public StackTraceElement[] getTrimmedStackTrace(final StackTraceElement[] st) {
        if (st.length <= maxFrames) {
            return st;
        }

        final int tail = maxFrames / 2;
        final int head = maxFrames - tail;

        final StackTraceElement[] trimmed = new StackTraceElement[maxFrames];
        System.arraycopy(st, 0, trimmed, 0, head);
        System.arraycopy(st, st.length - tail, trimmed, head, tail);

        return trimmed;
    }
}
