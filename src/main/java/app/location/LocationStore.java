package app.location;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores (gets/sets) locations.
 */
public interface LocationStore {

  /**
   * Injected location override.
   */
  @Nullable
  String getInjectedLocation();

  /**
   * Get the cached store value.
   */
  @Nullable
  String getCachedLocation();

  /**
   * Store a new location in this Store.
   */
  void storeLocation(@NotNull String value);

}
