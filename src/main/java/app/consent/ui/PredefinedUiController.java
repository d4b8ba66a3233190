/*
 * Declares the consent UI actions accept all, deny all, save and close, each returning a
 * Usercentrics PredefinedUIResponse; all but close take a UI layer.
 */
package app.consent.ui;

import I7.G_2;

import com.usercentrics.sdk.ui.PredefinedUIResponse;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PredefinedUiController {
    @NotNull
    PredefinedUIResponse acceptAll(@NotNull W7.b_2 uiLayer);

    @NotNull
    PredefinedUIResponse close();

    @NotNull
    PredefinedUIResponse denyAll(@NotNull W7.b_2 uiLayer);

    @NotNull
    PredefinedUIResponse save(@NotNull W7.b_2 uiLayer, @NotNull List<G_2> list);
}
