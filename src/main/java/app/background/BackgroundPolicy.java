/*
 * Two background policies, NONE and ON_BACKGROUND, with no data attached.
 */
package app.background;

public enum BackgroundPolicy {
  NONE,
  ON_BACKGROUND,
}
