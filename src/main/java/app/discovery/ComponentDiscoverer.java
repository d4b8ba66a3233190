package app.discovery;

/**
 * Discovers components.
 */
public interface ComponentDiscoverer {

  /**
   * Performs the discovery of the components.
   */
  void discoverComponents();
}
