/*
 * Collects signals keyed by ad type together with one error message. A later signal for the same
 * type replaces the earlier one, and a later error overwrites the earlier error.
 */
package app.signal;

import java.util.HashMap;
import java.util.Map;

public class SignalResult {
  public Map signalsMap = new HashMap();
  public String errorMessage = null;

  public SignalResult() {
  }

  public void addToSignalsMap(String adType, String signal) {
    signalsMap.put(adType, signal);
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  /**
   * Returns the live map, not a copy.
   */
  public Map<String, String> getSignalsMap() {
    return signalsMap;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }
}
