// Stand-in for the Oblatec audio-logo ad SDK (an ad service, not rebuilt): plain, it keeps its
// state and calls its listeners on the main thread as the real SDK would.
package io.oblatec.sdk.common;

public interface SdkInitializationListener {
    void onInitializationFinished();

    void onInitializationFailed(int code, String errorMessage);
}
