package analytics2;

import app.notif.FlutterGameBridge;
import app.notif.GameNames;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.NotificationParams;

import in.mellavo.AlarmReceiver;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Shows the notification part of a push. While the game is open nothing is shown, and the message
 * goes on to onMessageReceived. A tap opens the launcher activity with the push's own keys as
 * extras, so the click can be tracked there.
 */
public class PushHandler {
    public Context context;
    public NotificationParams params;
    public ExecutorService executor;

    public PushHandler(Context context, NotificationParams params, ExecutorService executor) {
        this.context = context;
        this.params = params;
        this.executor = executor;
    }

    public boolean handleNotification() {
        if (AlarmReceiver.isAppLive() && !AlarmReceiver.appPaused) {
            return false;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = params.getString("android_channel_id");
        if (TextUtils.isEmpty(channelId) || manager.getNotificationChannel(channelId) == null) {
            channelId = GameNames.wordSearchTitle;
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    FlutterGameBridge.getPushNotifChannelName(), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent clickIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        clickIntent.putExtras(params.paramsWithReservedKeysRemoved());
        // Each push gets its own request code, so its extras are not replaced by a later one's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String body = params.getString("body");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(params.getString("title"))
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setSmallIcon(FlutterGameBridge.getPushNotifIcon())
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        Bitmap image = downloadImage(params.getString("image"));
        if (image != null) {
            builder.setLargeIcon(image);
        }
        Notification notification = builder.build();

        String tag = params.getString("tag");
        manager.notify(TextUtils.isEmpty(tag) ? "FCM-Notification:" + SystemClock.uptimeMillis() : tag, 0, notification);
        return true;
    }

    /**
     * Fetches the image on the executor and waits at most five seconds; without it the
     * notification is shown without an image.
     */
    public Bitmap downloadImage(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        Future<Bitmap> download = executor.submit(() -> {
            try (InputStream input = new URL(imageUrl).openStream()) {
                return BitmapFactory.decodeStream(input);
            }
        });
        try {
            return download.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            download.cancel(true);
            Log.w("WordConnectAssocaitons", "PushNotif: image not loaded: " + e);
            return null;
        }
    }
}
