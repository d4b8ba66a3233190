/*
 * Declares control of ads by placement name: initialize, check availability, load, show, reload,
 * hide, and replace a placement's ad unit IDs.
 */
package ads;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface AdUnitController {
    boolean hide();

    void initialize();

    boolean isAvailable(@NotNull String placementName);

    boolean load(@NotNull String placementName);

    void reload(@NotNull String placementName);

    boolean show(@NotNull String placementName);

    void updateAdUnit(@NotNull String placementName, @NotNull List<String> adUnitIds);
}
