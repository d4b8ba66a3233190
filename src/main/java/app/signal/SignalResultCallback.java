package app.signal;

import com.unity3d.scar.adapter.common.DispatchGroup;

/**
 * Both outcomes call leave once, so whoever waits on the group is released.
 */
public class SignalResultCallback implements SignalCallback {

  public DispatchGroup completionLatch;
  public SignalResult signalResult;
  public QueryInfoStore queryInfoStore;

  public SignalResultCallback(DispatchGroup completionLatch, QueryInfoStore queryInfoStore, SignalResult signalResult) {
    this.completionLatch = completionLatch;
    this.queryInfoStore = queryInfoStore;
    this.signalResult = signalResult;
  }

  public SignalResultCallback(DispatchGroup completionLatch, SignalResult signalResult) {
    // Without a store, the original signals are dropped.
    this(completionLatch, null, signalResult);
  }

  /**
   * Records the signal, stores the original signal if a store is set, and leaves the group.
   */
  @Override
  public void onSuccess(String adFormat, String signal, Object originalSignal) {
    signalResult.addToSignalsMap(adFormat, signal);
    if(queryInfoStore != null) queryInfoStore.put(adFormat, originalSignal);
    completionLatch.leave();
  }

  /**
   * Records the error message and leaves the group.
   */
  @Override
  public void onFailure(String errorMessage) {
    // Only the latest error is kept; an earlier message is overwritten.
    signalResult.setErrorMessage(errorMessage);
    completionLatch.leave();
  }

}
