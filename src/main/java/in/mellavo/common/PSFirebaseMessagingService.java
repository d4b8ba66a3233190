/*
 * Receives Firebase Cloud Messaging intents, drops redelivered message ids, and for ordinary
 * messages adds a login-based day tag to the extras and tracks receipt. It then either lets
 * PushHandler handle a notification payload or falls through to onMessageReceived. handleIntent
 * routes to dispatchMessage, which checks the static recentMessageIds before routeMessageType
 * picks a handler by message_type. onMessageReceived creates the notification channel, refreshes
 * helper contexts, queues the big and small image URLs, starts one ImageDownloadTask and hands the
 * message to FlutterGameBridge. Token refreshes also go to FlutterGameBridge.
 */
package in.mellavo.common;

import app.notif.GameNames;
import app.notif.GameState;
import app.notif.FlutterGameBridge;
import app.notif.NotifAlarms;

import analytics2.Analytics;
import analytics2.NativeBridge;
import analytics2.PushHandler;
import analytics2.ServerRequest;
import analytics2.TrackingManager;
import analytics2.UserProfile;
import analytics2.MessagingExecutors;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.MessagingAnalytics;
import com.google.firebase.messaging.NotificationParams;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;

public class PSFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static, so every instance of this service in the process shares one duplicate window; the 10
     * passed to the constructor is only an initial capacity, and isDuplicateMessage enforces the
     * ten-entry bound.
     */
    public static final Queue recentMessageIds = new ArrayDeque<String>(10);

    /**
     * Holds image URLs in download order; loadNextImage consumes entries from the front, and an
     * entry is null when the payload lacks that image key.
     */
    public List imageUrlQueue = new LinkedList();
    public Bitmap largeImage = null, smallImage = null;
    public String notificationTitle = "", notificationText = "", channelName = "", deepLink = "", smallImageUrl = "", bigImageUrl = "", soundName = "", iconName = "";
    public String category = "";
    public TrackingManager analytics = null;
    public int notificationId = -1;
    public String channelId = "";
    public String messageType = "", communicationId = "";
    public NotificationManager notificationManager;

    /**
     * Wraps channel creation so that a failure is logged and reported through
     * Analytics.logException instead of propagating; createNotificationChannel runs it on the main
     * thread.
     */
    public static void createChannelSafely(NotificationManager mgr, NotificationChannel ch) {
        try {
            mgr.createNotificationChannel(ch);
            Log.d("WordConnectAssocaitons", "Notification channel created successfully");
        } catch (Exception e) {
            Log.e("WordConnectAssocaitons", "Error creating notification channel: " + e.getMessage());
            Analytics.logException(e);
        }
    }

    public static Bundle savedExtras;

    @RequiresApi(api = 16)
    public void triggerPushNotification(Context context) {
    }

    @RequiresApi(api = 16)
    public void triggerTextNotif(Context context) {
    }

    /**
     * Inflates the layout id from this app's package and sets the bitmap on the child view id2;
     * the caller supplies both ids.
     */
    public RemoteViews getTheRemoteView(Context context, int id, int id2, Bitmap bitmap){
        RemoteViews v;
        v = new RemoteViews(context.getPackageName(),id);
        v.setImageViewBitmap(id2, bitmap);
        return v;
    }

    /**
     * Takes the head of the queue and starts an async download for it. A null head is still
     * removed: with image_big missing, the first call downloads nothing and leaves the small URL
     * queued.
     */
    public void loadNextImage() {
        if (imageUrlQueue.size() == 0) return;
        String url = (String) imageUrlQueue.get(0);
        imageUrlQueue.remove(0);
        if (url != null) {
            new ImageDownloadTask(getBaseContext()).execute(new String[]{url});
        }
    }

    public void  setTheRequestParameters(RemoteMessage remoteMessage){

    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        // The normal receive action and the direct-boot receive action both go through duplicate
        // filtering; any action other than these and a token refresh is only logged.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action) || "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT".equals(action)) {
            dispatchMessage(intent);
        } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(action)) {
            String token = intent.getStringExtra("token");
            onNewToken(token);
        } else {
            Log.d("FirebaseMessaging", "Unknown intent action: " + intent.getAction());
        }
    }

    // Remembers the last ten message ids so that redelivered messages are dropped.
    public final boolean isDuplicateMessage(String messageId) {
        // Null or empty ids are never recorded and never count as duplicates, so such messages
        // always pass.
        if (TextUtils.isEmpty(messageId)) {
            return false;
        }
        if (recentMessageIds.contains(messageId)) {
            if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                Log.d("FirebaseMessaging", "Received duplicate message: " + messageId);
            }
            return true;
        }
        // Example: with ten ids held, an eleventh new id evicts the oldest from the head before
        // being appended at the tail.
        if (recentMessageIds.size() >= 10) {
            recentMessageIds.remove();
        }
        recentMessageIds.add(messageId);
        return false;
    }

    public final void showPushNotification(Intent intent){
        Bundle extras = intent.getExtras();
        Log.d("WordConnectAssocaitons", "PushNotif: reached here1 " + extras.toString());

        // The wakelock id extra is dropped so it is not carried into the intent extras and the
        // RemoteMessage built below.
        extras.remove("androidx.content.wakelockid");

        Context context = getApplicationContext();
        if (context == null)
            Log.d("WordConnectAssocaitons", "PushNotif: checking context " + context);

        GameState gameState;
        try {
            // Every helper receives the context before GameState.get() reads state; if any step
            // throws, the message is dropped with no tracking and no notification.
            FlutterGameBridge.setContext(context);
            FlutterGameBridge.initLocalStorage(context);
            UserProfile.setContext(context);
            TrackingManager.setContext(context);
            ServerRequest.setContext(context);
            Analytics.init(context);
            NativeBridge.setContext(context);
            NotifAlarms.setContext(context);
            GameState.setContext(context);

            gameState = GameState.get();
        } catch (Exception e) {
            Log.e("WordConnectAssocaitons", "FIREBASE PUSH NOTIF: exception while init " + e);
            return;
        }
        int lastLogin = gameState.getLastLogin();
        int consecutiveLogins = gameState.getConsecutiveLogins();
        int dayOfYear = NotifAlarms.getDayOfYear();
        String day = "";
        // "C" plus the login streak for recent players, "L" plus the days lapsed otherwise
        boolean isValidNotif = (lastLogin == 0 || lastLogin == dayOfYear || lastLogin == dayOfYear - 1);
        if (isValidNotif) {
            // Example: dayOfYear 100 with lastLogin 99 and a streak of 3 gives "C4", while
            // lastLogin 100 or 0 keeps "C3".
            day = "C" + (lastLogin == (dayOfYear - 1) ? consecutiveLogins + 1 : consecutiveLogins);

        } else {
            // Example: dayOfYear 100, lastLogin 95 gives "L4". Across a year boundary the count
            // wraps as AlarmReceiver's does: lastLogin 365 on day 2 gives "L1".
            int lapsedDays = dayOfYear - lastLogin - 1;
            day = "L" + (lapsedDays < 0 ? lapsedDays + 365 : lapsedDays);

        }

        // putExtras below merges these tags back into the intent, which MessagingAnalytics reads
        // later for foreground logging.
        extras.putString("from", "push_notif");
        extras.putString("day", day);
        extras.putString("notifName", "internal_push_notif");
        extras.putString("alarmNo", "");
        extras.putString("textOrImage", "text");
        extras.putString("dayType", "");
        String communication_id = extras.getString("communication_id");
        Log.d("WordConnectAssocaitons", "PushNotif: communication_id = " + communication_id);
        intent.putExtras(extras);

        Log.d("WordConnectAssocaitons", "PushNotif: above isnotificaiton " + communication_id);


        // Receipt is tracked before any display decision, so it is counted even when PushHandler
        // handles the notification and the method returns early.
        TrackingManager.trackCounterImmediate("push_notif", "received", day, communication_id, "internal_push_notif",
                "text", "", "", "");

        NotificationParams notification = null;
        // Only payloads that NotificationParams recognises as notifications go to PushHandler; all
        // others go straight to onMessageReceived.
        if (NotificationParams.isNotification(extras)) {
            notification = new NotificationParams(extras);
            ExecutorService executor = MessagingExecutors.newNetworkExecutor();

            PushHandler pushHandler = new PushHandler(context, notification, executor);
            boolean handledAsBuilt;
            try {
                handledAsBuilt = pushHandler.handleNotification();
            } finally {
                executor.shutdown();
            }
            // A true result means PushHandler handled the notification itself, so foreground
            // logging and onMessageReceived are skipped for this message.
            if (handledAsBuilt) {
                return;
            }

            if (MessagingAnalytics.shouldUploadScionMetrics(intent)) {
                MessagingAnalytics.logNotificationForeground(intent);
            }
        }

        // The RemoteMessage is built from the amended extras, so it carries the day and tracking
        // keys added above.
        RemoteMessage remoteMessage = new RemoteMessage(extras);
        onMessageReceived(remoteMessage);
    }

    public final void dispatchMessage(Intent intent) {
        String messageId = intent.getStringExtra("google.message_id");
        // The duplicate check runs before routing, so a redelivered id never reaches tracking or
        // display.
        if (!isDuplicateMessage(messageId)) {
            routeMessageType(intent);
        }
    }

    public final void routeMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        // A missing message_type counts as an ordinary message; send_error is accepted and
        // ignored.
        if (messageType == null) {
            messageType = "gcm";
        }
        switch (messageType) {
            case "deleted_messages":
                onDeletedMessages();
                break;
            case "send_error":
                break;
            case "send_event":
                onMessageSent(intent.getStringExtra("google.message_id"));
                break;
            case "gcm":
                MessagingAnalytics.logNotificationReceived(intent);
                showPushNotification(intent);
                break;
            default:
                Log.w("FirebaseMessaging", "Received message with unknown type: " + messageType);
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("WordConnectAssocaitons", "PushNotif Message received");
        Context context = getBaseContext();
        FlutterGameBridge.setContext(context);

        // The field set here is what handleFirebasePropertyNotif receives at the end of this
        // method.
        notificationManager =
                (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel creation is posted to the main thread, so it may finish after this method
        // returns.
        createNotificationChannel(context);

        Log.d("WordConnectAssocaitons", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("WordConnectAssocaitons", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("WordConnectAssocaitons", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        Log.i("WordConnectAssocaitons","Local storage init:"+FlutterGameBridge.initLocalStorage(context));
        FlutterGameBridge.setContext(context);
        TrackingManager.setContext(context);
        UserProfile.setContext(context);
        // Reset before the lookup so that a failing TrackingManager.get() leaves the field null
        // rather than a value from an earlier message; the exception is swallowed.
        analytics=null;
        try {
            analytics = TrackingManager.get();
        } catch (Exception e) {
        }

        setTheRequestParameters(remoteMessage);
        String imageUrl = remoteMessage.getData().get("image_small");
        String imageUrlBig = remoteMessage.getData().get("image_big");

        // The queue is cleared for each message and the big URL goes in first, so the single
        // loadNextImage call below starts the big image download.
        imageUrlQueue.clear();
        imageUrlQueue.add(imageUrlBig);
        imageUrlQueue.add(imageUrl);
        loadNextImage();

        // Any exception from the bridge is swallowed, so a failure here does not surface to the
        // messaging service.
        try {FlutterGameBridge.handleFirebasePropertyNotif(remoteMessage, notificationManager);} catch (Exception e) {}
    }

    @Override
    public void onNewToken(String refreshedToken) {
        Log.d("WordConnectAssocaitons", "Refreshed token received");
        FlutterGameBridge.saveUpdatedFirebaseToken(refreshedToken);
    }

    public final void createNotificationChannel(Context context) {
        try {
            NotificationManager notificationManager;
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                String channelName = FlutterGameBridge.getPushNotifChannelName();
                if (channelName == null || channelName.isEmpty()) {
                    channelName = "Game Notifications";
                }
                String finalChannelName = channelName;
                // The channel id is GameNames.wordSearchTitle on every call, so repeated calls
                // target the same channel; under the platform contract, creating an existing id
                // only updates it.
                NotificationChannel channel = new NotificationChannel(GameNames.wordSearchTitle, finalChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // Creation is posted to the main looper rather than run inline; errors there are
                // handled by createChannelSafely, while this try block covers only building the
                // channel.
                mainHandler.post(() -> {
                    createChannelSafely(notificationManager, channel);
                });
            } else {
                Log.e("WordConnectAssocaitons", "NotificationManager is null");
            }

        } catch (Exception e) {
            Log.e("WordConnectAssocaitons", "Failed to create notification channel: " + e.getMessage());
            Analytics.logException(e);
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs on a worker thread and onPostExecute on the main thread,
     * with Objects cast to String and Bitmap at each end.
     */
    public class ImageDownloadTask extends AsyncTask {

        public Context appContext;

        public ImageDownloadTask(Context context) {
            super();
            appContext = context;
        }

        /**
         * Opens an HTTP connection to params[0] and decodes the stream. Returns null when the URL
         * is malformed, the request fails or the data cannot be decoded, and disconnects whenever
         * a connection was opened.
         */
        public Bitmap downloadImage(String... params) {
            Log.d("WordConnectAssocaitons", "Starting downloading of image for push notif 1");
            Bitmap bm = null;
            HttpURLConnection urlConnection = null;
            try {
                String imageurl = params[0];
                URL url = new URL(imageurl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();
                try (InputStream input = urlConnection.getInputStream()) {
                    bm = BitmapFactory.decodeStream(input);
                }


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            return bm;
        }

        public void notifyImageReady(Bitmap result) {

            // Passes the bitmap, or null after a failed download, to AsyncTask's base
            // onPostExecute.
            super.onPostExecute(result);
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The cast holds because loadNextImage calls execute with a String[], which arrives
            // here as the varargs array.
            Bitmap bm = downloadImage((String[]) params);
            return bm;
        }

        @Override
        public void onPostExecute(Object bm) {
            Bitmap result;
            result = (Bitmap) bm;
            notifyImageReady(result);
        }

    }
}
