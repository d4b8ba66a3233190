/*
 * Declares a path-based storage contract that stores and reads text content, lists entries,
 * creates and removes directories and files, copies paths and clears everything. Reads and
 * listings may return null.
 */
package storage2;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileStore {
    @NotNull
    FileStoreCompanion Companion = FileStoreCompanion.instance;

    void storeFile(@NotNull String filePath, @NotNull String content);

    void rmdir(@NotNull String line);

    void rm(@NotNull String line);

    void rmAll();

    void mkdir(@NotNull String filePath);

    void copy(@NotNull String sourcePath, @NotNull String destinationPath);

    @Nullable
    String getFile(@NotNull String filename);

    @Nullable
    List<String> ls(@NotNull String filename);

    /**
     * Has no members; its single static instance backs the Companion constant.
     */
    final class FileStoreCompanion {
        public static final FileStoreCompanion instance = new FileStoreCompanion();
    }
}
