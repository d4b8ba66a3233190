package ads;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Every operation except hide and initialize acts on the ad unit named by its string argument.
 */
public interface AdUnitController {
    boolean hide();

    void initialize();

    boolean isAvailable(@NotNull String str);

    boolean load(@NotNull String str);

    void reload(@NotNull String str);

    boolean show(@NotNull String str);

    void updateAdUnit(@NotNull String str, @NotNull List<String> list);
}
