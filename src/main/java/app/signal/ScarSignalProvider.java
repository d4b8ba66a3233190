package app.signal;

import android.content.Context;

import app.ads.AdType;

import com.unity3d.scar.adapter.common.DispatchGroup;

import java.util.List;

/**
 * An interface for fetching SCAR bidding signals using different methods.
 */
public interface ScarSignalProvider {

  /**
   * Fetch bidding signals.
   */
  void getSCARBiddingSignals(Context context, boolean isTablet,
      SignalListener listener);

  /**
   * Fetch signals for all AdType items specified.
   */
  void getSCARBiddingSignals(Context context, List<AdType> adTypes,
      SignalListener listener);

  /**
   * Fetch signals for a specific ad type for HB.
   */
  void getSCARSignalForHB(Context ctx, AdType type, DispatchGroup latch, SignalResult result);

  /**
   * Fetch signals for a specific ad unit and ad type.
   */
  void getSCARSignal(Context ctx, String adUnitId, AdType type, SignalListener listener);

  /**
   * Fetch signals for a specific ad unit and ad type.
   */
  void getSCARSignal(Context context, String adUnitId, AdType type, DispatchGroup latch,
      SignalResult result);
}
