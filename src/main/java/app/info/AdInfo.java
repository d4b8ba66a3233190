/*
 * Exposes an ad's non-null name and optional raw extra bytes.
 */
package app.info;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface AdInfo {
    @NonNull
    String getName();

    @Nullable
    byte[] getExtras();
}
