/*
 * An ad loader that can also display its ad on a given Activity.
 */
package app.ads;

import android.app.Activity;

public interface ShowableAd extends AdLoader {
    @Override
    void loadAd(AdLoadListener adLoadListener);

    void show(Activity activity);

}
