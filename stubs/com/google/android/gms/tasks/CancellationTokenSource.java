// Stand-in for Google Play services' CancellationTokenSource: cancel() tells the token's listeners.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class CancellationTokenSource {
    private final List<OnTokenCanceledListener> listeners = new ArrayList<>();
    private boolean canceled;

    private final CancellationToken token = new CancellationToken() {
        @Override
        public boolean isCancellationRequested() {
            return canceled;
        }

        @Override
        public CancellationToken onCanceledRequested(OnTokenCanceledListener listener) {
            if (canceled) {
                listener.onCanceled();
            } else {
                listeners.add(listener);
            }
            return this;
        }
    };

    public CancellationToken getToken() {
        return token;
    }

    /**
     * Listeners run at once on the thread that cancels; Play services runs them on the main
     * thread.
     */
    public void cancel() {
        if (!canceled) {
            canceled = true;
            for (OnTokenCanceledListener listener : listeners) {
                listener.onCanceled();
            }
        }
    }
}
