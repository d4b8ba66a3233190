/*
 * Callback with one no-argument method, called when an ad finishes loading.
 */
package app.ads;

public interface AdLoadListener {
    void onAdLoaded();
}
