/*
 * Declares storage for a selected language, a flag for changed language etags and a user location.
 * The flag has both a getter and a setter.
 */
package app.consent3;

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LanguageStorage {
    /**
     * Seen from Java, this is a Kotlin suspend function: it takes a Continuation and returns
     * Object, which can be a suspension marker instead of a result.
     */
    @Nullable
    Object loadSelectedLanguage(@NotNull String str, @NotNull String str2, @NotNull String str3, boolean z, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    String getSelectedLanguage();

    boolean getLanguagesEtagChanged();

    @Nullable
    UsercentricsLocation getUserLocation();

    void setLanguagesEtagChanged(boolean changed);
}
