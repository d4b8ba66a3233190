// Stand-in for the Facebook SDK's GameRequestDialog (the build names it N1.a_2, its result d_2):
// with no Facebook app here a request ends in onError.
package N1;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class a_2 {
    private FacebookCallback<d_2> callback;

    public a_2(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<d_2> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        FacebookSdk.fail(callback, "Facebook is not available");
    }

    public static final class d_2 {
        private final String requestId;
        private final List<String> recipients;

        public d_2(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
