package media.chunk;

/** A holder for a {@link ExperimentsConfig} to be loaded. */
public final class ChunkHolder {

    /**
     * The chunk.
     */
    public ExperimentsConfig chunk;

    /**
     * clear() resets this flag together with the chunk.
     */
    public boolean loading;

    /**
     * Clears {@link #chunk} and sets {@link #loading} to false.
     */
    public void clear() {
        chunk = null;
        loading = false;
    }
}
