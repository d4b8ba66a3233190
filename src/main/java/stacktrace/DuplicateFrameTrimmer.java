/*
 * Shortens stack traces by collapsing back-to-back repeats of a frame sequence, such as recursion
 * loops. removeRepeatedFrames walks the frames and remembers where each frame was last seen; when
 * the frames from that point up to the current one repeat right after it, the repeated block is
 * kept only while fewer copies than allowed have been kept. getTrimmedStackTrace returns the
 * original array when nothing was removed.
 */
package stacktrace;

import java.util.HashMap;
import java.util.Map;

public class DuplicateFrameTrimmer implements StackTraceTrimmer {
    /**
     * The number of copies of a repeated block to keep, passed as repetitions.
     */
    public final int maxFrames;

    /**
     * Create a new {@link DuplicateFrameTrimmer} using the default number of max duplicate frame to keep.
     */
    public DuplicateFrameTrimmer() {
        this(1);
    }

    /**
     * Create a new {@link DuplicateFrameTrimmer}
     *
     * @param maxFrames        The max number of duplicate frames to keep.
     */
    public DuplicateFrameTrimmer(final int maxFrames) {
        this.maxFrames = maxFrames;
    }

    @Override
    public StackTraceElement[] getTrimmedStackTrace(final StackTraceElement[] st) {
        final StackTraceElement[] go = removeRepeatedFrames(st, maxFrames);
        if (go.length < st.length) {
            return go;
        }
        return st;
    }

    public static boolean isRepeatingSequence(final StackTraceElement[] elements, final int i, final int j) {
        final int count = j - i;
        // A block that would run past the end of the array is not a repeat.
        if (j + count > elements.length) {
            return false;
        }

        for (int k = 0; k < count; k++) {
            if (!elements[i + k].equals(elements[j + k])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Worked example with repetitions 1: frames A B A B A B C keep A and B, skip the two later A B
     * blocks and keep C, giving A B C; with repetitions 2 the result is A B A B C.
     */
    public static StackTraceElement[] removeRepeatedFrames(final StackTraceElement[] elements, final int repetitions) {
        final Map<StackTraceElement, Integer> seenElements = new HashMap<>();
        final StackTraceElement[] result = new StackTraceElement[elements.length];
        int resultIndex = 0;
        int repeatCount = 1;
        for (int i = 0; i < elements.length; ++i) {
            final StackTraceElement currentElement = elements[i];
            final Integer existingIndex = seenElements.get(currentElement);
            // the index of the current element, before any repeated sequence is skipped
            final int currentIndex = i;
            if (existingIndex != null && isRepeatingSequence(elements, existingIndex, i)) {
                final int skipCount = (i - existingIndex);

                if (repeatCount < repetitions) {
                    System.arraycopy(elements, i, result, resultIndex, skipCount);
                    resultIndex += skipCount;
                    repeatCount++;
                }
                // Together with the loop increment, this moves i to the first frame after the
                // block.
                i += skipCount - 1;
            } else {
                result[resultIndex++] = elements[i];
                // A non-repeating frame restarts the copy count for the next repeat.
                repeatCount = 1;
            }
            seenElements.put(currentElement, currentIndex);
        }

        final StackTraceElement[] trimmed = new StackTraceElement[resultIndex];
        System.arraycopy(result, 0, trimmed, 0, resultIndex);

        return trimmed;
    }
}
