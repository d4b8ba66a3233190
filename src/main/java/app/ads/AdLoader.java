/*
 * Declares one operation that loads an ad and takes a listener to notify.
 */
package app.ads;

public interface AdLoader {
    void loadAd(AdLoadListener adLoadListener);
}
