/*
 * Callback that may supply a status bar color and handles button clicks.
 */
package app.ui.status;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StatusBarCallback {
    @Nullable Integer getStatusBarColor();
    void onButtonClick(@NotNull button.Button button);
}
