/*
 * Reports one signal outcome: a success with format, signal and raw object, or a failure message.
 */
package app.signal;

public interface SignalCallback {
  void onSuccess(String adFormat, String signal, Object originalSignal);
  void onFailure(String errorMessage);
}
