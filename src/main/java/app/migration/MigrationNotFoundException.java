package app.migration;

import org.jetbrains.annotations.NotNull;

/**
 * Exception type that indicates a migration from two versions of a state does not exist.
 */
public final class MigrationNotFoundException extends Exception {

  /**
   * The text is kept here and returned by getMessage(), because it is never passed to the
   * superclass.
   */
  public final String message;

  public MigrationNotFoundException(int fromVersion, int toVersion) {
    // For example, 2 and 3 give "Failed to find a Migration routine from 2 to 3".
    message = "Failed to find a Migration routine from " + fromVersion + " to " + toVersion;
  }

  @Override
  @NotNull
  public String getMessage() {
    return message;
  }
}
