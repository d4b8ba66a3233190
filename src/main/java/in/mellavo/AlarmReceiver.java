/*
 * Receives scheduled alarm broadcasts, reads a JSON "info" extra to learn the alarm type, and
 * decides whether to post a local notification and which one. onReceive first sets up the shared
 * contexts and the saved locale. It then labels the player as current ("C" plus consecutive
 * logins) or lapsed ("L" plus days away) and drops alarms between 23:00 and 07:00 unless the type
 * is exempt, before mapping the type to a content slot. configureNotification fills the text,
 * tracking name and icon for a slot, and sendNotification applies the app-open and daily-count
 * gates, records counts in the "notifPrefs" preferences, posts the notification and reports
 * tracking. The instance fields carry state between these steps within one broadcast, so onReceive
 * must fill them before any send method runs.
 */
package in.mellavo;

import app.notif.CruxHolder;
import app.notif.GameNames;
import app.notif.GameState;
import app.notif.NotifAlarms;
import app.notif.NotifContent;

import analytics2.Analytics;
import analytics2.NativeBridge;
import analytics2.ServerRequest;
import analytics2.TrackingManager;

import app.resources.DrawableResources;
import app.resources.IntegerResources;
import app.resources.StringResources;

import R.CruxBridge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import in.mellavo.wordtrip.association.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Reasons a notification is held back. Within this class, EARLY_OR_LATE is the one logged, by
     * the night-time check in onReceive.
     */
    public enum NotifReason {
        SENT_RECENTLY, C_0,
        C_NO_MATCH, C_SENT_RECENTLY,
        L_0, L_NO_MATCH, L_SENT_RECENTLY,
        NO_LIVES, DB_GRANTED, PU_DIFFERENT, EARLY_OR_LATE,
        NO_MATCH;
        /**
         * Builds a new array on each call, listing every constant in declaration order, so a
         * caller may change its copy without affecting other callers.
         */
        public static NotifReason[] allReasons() {
            return new NotifReason[]{SENT_RECENTLY, C_0,
                    C_NO_MATCH, C_SENT_RECENTLY,
                    L_0, L_NO_MATCH, L_SENT_RECENTLY,
                    NO_LIVES, DB_GRANTED, PU_DIFFERENT, EARLY_OR_LATE,
                    NO_MATCH};
        }
    }

    /**
     * Tag shared by every Log call in the class.
     */
    static String logTagA = "WordConnectAssocaitons";

    /**
     * Set to true only after Analytics.init succeeds in onReceive. Being static, it stays true for
     * later broadcasts handled in the same process.
     */
    public static boolean loggingEnabled;

    /**
     * Assigned at the start of onReceive. Every method that reads preferences or resources depends
     * on it, so those methods must not run before onReceive has set it.
     */
    public Context context = null;
    public GameState settings;
    /**
     * The alarm's "type" from the info JSON. Besides choosing the branch in onReceive, it is the
     * value reported as the slot in tracking and in the landing intent, and it drives
     * saveLastSentTime and shouldSkipEarlyLateCondition.
     */
    public int notifType = 0;
    public int notifSlot = 0;
    /**
     * Label attached to every tracking event after classification, such as "C4" or "L8". It stays
     * empty until onReceive computes it.
     */
    public String trackDay = "";
    public int lastLogin = 0;
    public int consecutiveLogins = 0;
    public int curDay = 0;
    public int lapsedDays = 0;
    public boolean isCurrentPlayer = false;
    /**
     * When true, sendNotification skips both the app-open gate and the daily-limit gate. The field
     * starts true, and onReceive clears it before dispatching, so alarm-driven sends face both
     * checks.
     */
    public boolean bypassLimits = true;
    /**
     * appLive together with appPaused decides the app-open gate: a gated send is refused only
     * while the app is live and not paused. appLive alone also decides whether scheduleAppExit
     * arms its timer.
     */
    public static boolean appLive;
    public static boolean appPaused;
    /**
     * Holds the extras of the most recent landing intent built by sendNotification.
     */
    public static Bundle lastBundle;

    public static boolean isAppLive() {
        return appLive;
    }

    public static void setAppLive(boolean live) {
        appLive = live;
    }

    public static void setAppPaused(boolean paused) {
        appPaused = paused;
    }

    /**
     * Writes the current timestamp under "last_daily_notif" only for alarm types 1 and 3; every
     * other type leaves the stored time untouched. It runs after a send has passed both gates,
     * including sends the system then blocks.
     */
    public final void saveLastSentTime() {
        boolean needsUpdate = false;
        if (notifType == 1 || notifType == 3) {
            needsUpdate = true;
        }
        if (needsUpdate) {
            Log.d(logTagA, "notif: sent recently updated: " + NativeBridge.getCurrentTimestamp());
            context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE)
                    .edit()
                    .putLong("last_daily_notif", NativeBridge.getCurrentTimestamp())
                    .apply();
        }
    }

    /**
     * Builds a plain text notification. Its channel id is the same id used for the channel that
     * sendNotification creates. The small icon is decoded from a resource into a bitmap, and
     * BigTextStyle lets a long message expand when the notification is opened out.
     */
    public final Notification buildTitledNotification(final PendingIntent pendingIntent, NotifContent notifContent) {
        String title = notifContent.getTitle();
        String msg = notifContent.getMessage();
        Bitmap largeIcon = notifContent.getLargeIcon();

        Log.d(logTagA, "notif: title and message:" + title + " " + msg);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, GameNames.wordSearchTitle)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .setLargeIcon(largeIcon)
                .setSmallIcon(IconCompat.createWithBitmap(BitmapFactory.decodeResource(context.getResources(), IntegerResources.NOTIF_SMALL_ICON)))
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg));
        builder.setChannelId(GameNames.wordSearchTitle);
        return builder.build();
    }

    /**
     * If the app is not live now, a one-shot timer checks again after 120 * 1000 ms (two minutes)
     * and ends the process with System.exit(0) only if the app is still not live. The app becoming
     * live within that window therefore keeps the process alive. The finally block cancels the
     * timer so its thread ends whichever way run finishes.
     */
    public final void scheduleAppExit() {
        Log.d(logTagA, "exit application :: appLive: " + appLive);
        if (!appLive) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        if (!isAppLive()) {
                            Log.i(logTagA, "exit application");
                            System.exit(0);
                        }
                    } catch (Exception ex) {
                        reportException(AlarmReceiver.this, ex);
                    } finally {
                        timer.cancel();
                    }
                }
            }, (long) (120 * 1000));
        }
    }

    /**
     * Type 1 takes the titled builder and any other type takes the RemoteViews builder. Because
     * configureNotification sets type 1 on every NotifContent it handles, the send methods in this
     * class always reach the titled path.
     */
    public final Notification buildNotificationForType(final PendingIntent pendingIntent, NotifContent notifContent) {
        Notification finalNotification;
        if (notifContent.getNotifType() == 1) {
            finalNotification = buildTitledNotification(pendingIntent, notifContent);
        } else {
            finalNotification = buildCustomNotification(pendingIntent, notifContent);
        }
        return finalNotification;
    }

    /**
     * Chains into sendDefaultNotif and then sendNewDayNotif, so a type-3 alarm ends up showing
     * slot 1, the new-day content.
     */
    public void sendFallbackNotif() {
        sendDefaultNotif();
    }

    public void sendDefaultNotif() {
        sendNewDayNotif();
    }

    public void sendNewDayNotif() {
        NotifContent notifContent = new NotifContent(this.context);
        this.notifSlot = 1;
        sendNotification(configureNotification(this.notifSlot, notifContent));
    }

    /**
     * Slot 2 sets only a title and a tracking name, so the message is whatever a fresh
     * NotifContent starts with.
     */
    public void sendBrainNotif() {
        this.notifSlot = 2;
        NotifContent notifContent = new NotifContent(this.context);
        sendNotification(configureNotification(this.notifSlot, notifContent));
    }

    /**
     * Returns the result of sendNotification. That result is true once both gates pass, even when
     * the system then keeps the notification from appearing.
     */
    public boolean sendSlotNotif(int slot) {
        this.notifSlot = slot;
        return sendNotification(configureNotification(slot, new NotifContent(this.context)));
    }

    /**
     * A sent condition notification takes the day's place in NotifScheduler's budget.
     */
    public void sendOutOfSlotNotif(int slot) {
        // Only a send that passes the gates is recorded. The value recorded is notifType, not the
        // slot: for example, type 6 shows slot 13 and appends "6-".
        if (sendSlotNotif(slot)) {
            updateOutOfSlotNotifString(notifType);
        }
    }

    /**
     * Uses the framework Notification.Builder with layouts generated by NotifContent. A null small
     * or big view is simply not set, which leaves the system's default layout for that size.
     */
    public final Notification buildCustomNotification(final PendingIntent pendingIntent, NotifContent notifContent) {

        String title = notifContent.getTitle();
        String msg = notifContent.getMessage();
        Bitmap largeIcon = notifContent.getLargeIcon();
        RemoteViews rvSmall = null;
        RemoteViews rvBig = null;
        int smallIconResource = notifContent.getSmallIconResource();

        rvSmall = notifContent.generateSmallView();
        rvBig = notifContent.generateBigView();

        Notification.Builder builder = new Notification.Builder(this.context)
                .setContentIntent(pendingIntent)
                .setLargeIcon(largeIcon)
                .setSmallIcon(smallIconResource)
                .setAutoCancel(true);
        builder.setChannelId(GameNames.wordSearchTitle);

        if (rvSmall != null) {
            builder.setCustomContentView(rvSmall);
        }

        if (rvBig != null) {
            builder.setCustomBigContentView(rvBig);
        }

        Notification finalNotification = builder.build();
        return finalNotification;
    }

    /**
     * Keeps a per-day send counter keyed by the local date in dd/MM/yyyy form. If the stored date
     * is today and the count is 2, the count becomes 3. If the stored date differs, the count
     * restarts at 1.
     */
    public final void incrementSentCount() {
        SharedPreferences prefs = context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);
        int times = prefs.getInt("times_sent", -1);
        String lastSentDateStr = prefs.getString("date_sent", "01/01/2000");
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currentDateStr = sdf.format(cal.getTime());
        // Starting from zero and reloading the stored count only on a date match is what resets
        // the counter on a new day. A missing key is handled the same way: the default date never
        // matches today, so the count becomes 1.
        times = 0;
        if (lastSentDateStr.equals(currentDateStr)) {
            times = prefs.getInt("times_sent", -1);
        }
        times++;
        Log.d(logTagA, "notif: notif limit: times sent on " + currentDateStr + " is " + times);
        prefs.edit().putString("date_sent", currentDateStr).putInt("times_sent", times).apply();
    }

    /**
     * The daily limit is 4, or 5 when getIsInNotifOptsV2 is true. The limit counts as reached only
     * when the stored count is at least the limit and the stored date is today. For example, a
     * count of 4 today blocks a send at limit 4 but allows a fifth under V2. A count of 9 from
     * another day never blocks, and a missing count (-1) never blocks.
     */
    public final boolean isLimitReached() {
        SharedPreferences prefs = context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);
        int times = prefs.getInt("times_sent", -1);
        String lastSentDateStr = prefs.getString("date_sent", "01/01/2000");
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currentDateStr = sdf.format(cal.getTime());

        int maxNotifLimit = 4;
        if (settings.getIsInNotifOptsV2()) {
            maxNotifLimit = 5;
        }
        boolean isLimitReached = false;
        if (times >= maxNotifLimit && lastSentDateStr.equals(currentDateStr)) {
            isLimitReached = true;
            Log.d(logTagA, "notif: notif limit: " + maxNotifLimit + ", times sent on " + lastSentDateStr + " is " + times + ", limit reached");
        } else {
            Log.d(logTagA, "notif: notif limit: " + maxNotifLimit + ", times sent on " + lastSentDateStr + " is " + times + ", limit reached not reached");
        }
        return isLimitReached;
    }

    /**
     * Static route to a receiver's logException, used by the exit timer's task.
     */
    public static void reportException(AlarmReceiver receiver, Exception exception) {
        receiver.logException(exception);
    }

    /**
     * Forwards to Analytics only when loggingEnabled is true, so exceptions raised before a
     * successful Analytics.init are dropped here.
     */
    public final void logException(Exception exception) {
        if (loggingEnabled) {
            Analytics.logException(exception);
        }
    }

    /**
     * Runs in this order: ensure the channel exists, apply the app-open gate, read the system
     * block state, apply the daily-limit gate, build the landing intent, record the send, then
     * post or track the block. It returns false only from the two gates. Once past them it returns
     * true, even when the system blocks notifications for the app.
     */
    public final boolean sendNotification(NotifContent notifContent) {
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifyMgr != null) {
            // Created on every call with high importance. Android accepts a repeat creation with
            // an existing id, so only the first call actually adds the channel.
            NotificationChannel notificationChannel = new NotificationChannel(GameNames.wordSearchTitle,
                    context.getString(StringResources.CHANNEL_NAME),
                    NotificationManager.IMPORTANCE_HIGH);
            notifyMgr.createNotificationChannel(notificationChannel);
        }

        String notifName = notifContent.getNotifTrackingName();
        String textOrImage = notifContent.getNotifType() == 1 ? "text" : "image";

        // Reached only for gated sends. A live app that is paused still receives the notification.
        if (!bypassLimits && appLive && !appPaused) {
            Log.i(logTagA, "notif:  Not sending notif as the app is open");
            TrackingManager.trackCounterNative("local", "not_sent", trackDay, notifName, "" + notifType, textOrImage, "app_open", "1", "");
            return false;
        }

        // Stays true when the manager is unavailable, so the send is treated as not blocked.
        boolean isNotificationsEnabledForApp = true;
        if (notifyMgr != null) {
            isNotificationsEnabledForApp = notifyMgr.areNotificationsEnabled();
        }

        String blockStatus = "not_blocked";
        if (!isNotificationsEnabledForApp) {
            blockStatus = "game_blocked";
            Log.d(logTagA, "notif: System notification status - blocked in this device :'-(");
        }
        // Checked after the block state is read, so a device that blocks notifications is still
        // held to the daily limit.
        if (bypassLimits == false && isLimitReached()) {
            TrackingManager.trackCounterNative("local", "not_sent", trackDay, notifName, "" + notifType, textOrImage, "limit_reached", "1", "");
            return false;
        }

        // The extras let MainActivity attribute a tap to this notification.
        // FLAG_ACTIVITY_SINGLE_TOP reuses the activity when it is already on top instead of
        // stacking a new copy.
        Intent landingIntent = new Intent(context, MainActivity.class);
        landingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("from", "local");
        bundle.putString("day", trackDay);
        bundle.putString("notifName", notifName);
        // The "notifSlot" extra carries notifType, the same value every tracking call here uses,
        // so click and send records line up.
        bundle.putString("notifSlot", "" + notifType);
        bundle.putString("textOrImage", textOrImage);
        landingIntent.putExtras(bundle);
        lastBundle = bundle;

        Log.i(logTagA, "notif: Click tracking - on send:" + trackDay + ":" + notifName + ":" + notifType + ":" + textOrImage);

        // A fixed id means each new post replaces any earlier notification from this class that is
        // still showing.
        final int notificationId = 10022;
        // The timestamp, narrowed to int, varies from send to send so each PendingIntent stays
        // distinct. FLAG_IMMUTABLE satisfies the rule on recent Android versions that a
        // PendingIntent must declare its mutability.
        int requestCode = (int) NativeBridge.getCurrentTimestamp();
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, landingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification updatedNotification = buildNotificationForType(pendingIntent, notifContent);

        // Counting happens before the block branch, so a send the system blocks still uses up the
        // daily budget and updates the last-sent time.
        incrementSentCount();
        saveLastSentTime();

        if (blockStatus.equals("game_blocked")) {
            TrackingManager.trackCounterNative("local", "not_sent", trackDay, notifName, "" + notifType, textOrImage, "trackBlock", "1", "");
        } else {
            notifyMgr.notify(notificationId, updatedNotification);
            TrackingManager.trackCounterNative("local", "sent", trackDay, notifName, "" + notifType, textOrImage, notifContent.getNotifTrackingSpecies(), "1", "");
        }
        // Fires for both posted and blocked outcomes, while the counter calls above tell the two
        // apart.
        Analytics.notifSentEventFor(trackDay, "" + notifType, notifName, textOrImage);
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Must come first, since every later step and every send method reads context.
            this.context = context;

            // If initialisation throws, loggingEnabled keeps its previous value and the receiver
            // carries on without reporting.
            try {
                Analytics.init(context);
                loggingEnabled = true;
            } catch (Exception ex) {
                // Analytics in bad state
                // Disabling logging for now
            }

            // The shared helpers receive the context before GameState.get, so the settings read
            // below are already bound to it.
            NativeBridge.setContext(context);
            ServerRequest.setContext(context);
            GameState.setContext(context);
            NotifAlarms.setContext(context);
            TrackingManager.setContext(context);

            settings = GameState.get();

            CruxHolder.cruxInit(this.context);

            Resources resources = context.getResources();
            // Forces the player's saved language into the default locale and the resource
            // configuration, so strings loaded later in configureNotification come out in that
            // language and layout direction.
            Locale currentLocale = new Locale(settings.getCurrentLanguageCode());
            Locale.setDefault(currentLocale);
            Configuration config = resources.getConfiguration();
            config.setLocale(currentLocale);
            config.setLayoutDirection(currentLocale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());

            Bundle extras = intent.getExtras();
            // These early returns, like the type-1000 return below, leave the method from inside
            // the try, so the save call and scheduleAppExit at the end never run on these paths.
            if (extras == null) {
                TrackingManager.trackCounterNative("local", "bundle_null", "", "", "", "", "", "1", "");
                return;
            }
            String infoString = extras.getString("info");
            if (infoString == null) {
                TrackingManager.trackCounterNative("local", "info_null", "", "", "", "", "", "1", "");
                return;
            }

            // Malformed JSON or a missing "type" throws into the outer catch, after which the save
            // call and scheduleAppExit still run.
            JSONObject info = new JSONObject(infoString);
            notifType = info.getInt("type");

            // Type 1000 ends handling silently, with no tracking event.
            if (notifType == 1000) {
                return;
            }

            String setTime = "";
            // The optional "setTime" only labels the alarm_received event. Errors here go straight
            // to Analytics.logException without checking loggingEnabled.
            try {
                if (info.has("setTime")) {
                    setTime = info.getString("setTime");
                    if (setTime == null) {
                        setTime = "";
                    }
                }
            } catch (Exception ex) {
                Analytics.logException(ex);
            }
            TrackingManager.trackCounterNative("local", "alarm_received", setTime, "", "" + notifType, "", "", "1", "");

            Log.i(logTagA, "notif: alarm received: " + notifType);

            // From here on, sends are subject to the app-open and daily-limit gates.
            bypassLimits = false;

            int curDay = NotifAlarms.getDayOfYear();
            lastLogin = settings.getLastLogin();
            int numConsDays = settings.getConsecutiveLogins();

            // Days are day-of-year values, shifted down by one. For example, getDayOfYear 100
            // gives curDay 99, and a lastLogin of 97 gives lapsedDays 1. When lastLogin is later
            // in the year than curDay, the gap wraps: curDay 2 and lastLogin 360 give -359, which
            // becomes 364 - 359 + 1 = 6.
            this.curDay = curDay - 1;
            lapsedDays = this.curDay - lastLogin - 1;
            if (lapsedDays < 0) {
                lapsedDays = 364 + lapsedDays + 1;
            }
            consecutiveLogins = numConsDays;

            boolean isCurPlayer = true;
            // A lastLogin of 0 always counts as a current player. Otherwise the player is current
            // when lastLogin equals curDay or curDay - 1, or when lapsedDays is 0. For example,
            // lastLogin 98 with curDay 99 is current and tracked as "C" plus the consecutive
            // logins, while lastLogin 90 is lapsed by 8 and tracked as "L8".
            if (lastLogin != 0) {
                if (lastLogin == this.curDay || (lastLogin == this.curDay - 1) || lapsedDays == 0) {
                    // current player
                } else {
                    isCurPlayer = false;
                }
            }

            isCurrentPlayer = isCurPlayer;

            if (isCurrentPlayer) {
                trackDay = "C" + consecutiveLogins;
            } else {
                trackDay = "L" + lapsedDays;
            }

            Log.d(logTagA, "notif: lastLogin"+lastLogin+", curDay"+this.curDay+", lapsedDays"+lapsedDays+", curPlayer"+isCurrentPlayer+", trackDay"+trackDay);

            final Calendar calendar = Calendar.getInstance();
            int hr = calendar.get(Calendar.HOUR_OF_DAY);

            // The quiet window runs from 23:00 through 06:59 local time. Types 8 and 9 bypass it.
            if (!shouldSkipEarlyLateCondition() && (hr >= 23 || hr < 7)) {
                Log.d(logTagA, "notif: NO-NOTIF :: " + NotifReason.EARLY_OR_LATE);
                TrackingManager.trackCounterNative("local", "not_sent", trackDay, "", "" + notifType, "", "early_or_late", "1", "");
                return;
            }

            /***************************************
             * SENDING NOTIFICATIONS DIRECTLY
             ***************************************/

            TrackingManager.trackCounterNative("local", "trigger_notif", trackDay, "", "" + notifType, "", "", "1", "");
            Log.d(logTagA, "notif: notif params: " + lastLogin + ": " + consecutiveLogins + ": " + this.curDay + ": " + lapsedDays + ": " + isCurrentPlayer + ": " + trackDay);

            // Types 3 and 4 are the daily slots, 5 the test of the slot it names, and the others
            // NotifScheduler's conditions, each shown with the slot that tells of it.
            switch (notifType) {
                // A type with no case here, such as 8, records trigger_notif and then sends
                // nothing.
                case 3:
                    sendFallbackNotif();
                    break;
                case 4:
                    sendBrainNotif();
                    break;
                case 5:
                    // The test slot is read from "testNotifType" and defaults to 1, the new-day
                    // content.
                    sendSlotNotif(info.optInt("testNotifType", 1));
                    break;
                // The condition types map to fixed content slots: 6 to 13, 7 to 14, 9 to 23, 10 to
                // 30, 11 to 38, 12 to 37, 13 to 39 and 14 to 36.
                case 6:
                    sendOutOfSlotNotif(13);
                    break;
                case 7:
                    sendOutOfSlotNotif(14);
                    break;
                case 9:
                    sendOutOfSlotNotif(23);
                    break;
                case 10:
                    sendOutOfSlotNotif(30);
                    break;
                case 11:
                    sendOutOfSlotNotif(38);
                    break;
                case 12:
                    sendOutOfSlotNotif(37);
                    break;
                case 13:
                    sendOutOfSlotNotif(39);
                    break;
                case 14:
                    sendOutOfSlotNotif(36);
                    break;
            }
        } catch (Exception ex) {
            // Any failure in the steps above lands here, and execution continues to the two calls
            // below.
            logException(ex);
            Log.i(logTagA, "notif: exception " + ex.getMessage());
        }

        // Runs before scheduleAppExit, so it completes before any System.exit the exit timer may
        // later trigger.
        CruxBridge.accessor.save();
        scheduleAppExit();
    }

    /**
     * Fills the NotifContent passed in and returns that same object. It first sets type 1, so the
     * result always takes the titled builder. An unlisted slot leaves title, message and tracking
     * name as NotifContent supplied them. Event, avatar and river-race slots add large icons, some
     * only under V2 and some always, and a few slots put a remaining count into the tracking
     * species.
     */
    public final NotifContent configureNotification(int forSlot, NotifContent existingNotifContent) {
        existingNotifContent.setNotifType(1);
        Resources res = context.getResources();
        switch (forSlot) {
            case 1: {
                existingNotifContent.setTitle(res.getString(StringResources.NEW_DAY_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.NEW_DAY_MESSAGE));
                existingNotifContent.setNotifTrackingName("new_day");
                break;
            }
            case 2: {
                existingNotifContent.setTitle(res.getString(StringResources.BRAIN_TITLE));
                existingNotifContent.setNotifTrackingName("brain");
                break;
            }
            // Slot 23 is the content for type 9, the one type with a case in onReceive that is
            // exempt from the night-time check.
            case 23: {
                existingNotifContent.setTitle(res.getString(StringResources.D0_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.D0_MESSAGE));
                existingNotifContent.setNotifTrackingName("d0");
                break;
            }
            case 25: {
                existingNotifContent.setTitle(res.getString(StringResources.D1_2_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.D1_2_MESSAGE));
                existingNotifContent.setNotifTrackingName("d1_2");
                break;
            }
            case 3: {
                existingNotifContent.setTitle(res.getString(StringResources.COUNTRY_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.COUNTRY_MESSAGE));
                existingNotifContent.setNotifTrackingName("country");
                break;
            }
            case 4: {
                existingNotifContent.setTitle(res.getString(StringResources.DAILY_REWARD_MILESTONE_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DAILY_REWARD_MILESTONE_MESSAGE));
                existingNotifContent.setNotifTrackingName("daily_reward_milestone");
                break;
            }
            case 5: {
                existingNotifContent.setTitle(res.getString(StringResources.DAILY_REWARD_1_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DAILY_REWARD_1_MESSAGE));
                existingNotifContent.setNotifTrackingName("daily_reward_1");
                break;
            }
            case 6: {
                existingNotifContent.setTitle(res.getString(StringResources.DAILY_REWARD_2_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DAILY_REWARD_2_MESSAGE));
                existingNotifContent.setNotifTrackingName("daily_reward_2");
                break;
            }
            case 7: {
                existingNotifContent.setTitle(res.getString(StringResources.DAILY_CHALLENGE_1_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DAILY_CHALLENGE_1_MESSAGE));
                existingNotifContent.setNotifTrackingName("daily_challenge_1");
                break;
            }
            case 8: {
                existingNotifContent.setTitle(res.getString(StringResources.DAILY_CHALLENGE_2_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DAILY_CHALLENGE_2_MESSAGE));
                existingNotifContent.setNotifTrackingName("daily_challenge_2");
                break;
            }
            // Slots 9 and 10 reuse the tracking name "brain" from slot 2, so tracking alone does
            // not separate the three.
            case 9: {
                existingNotifContent.setTitle(res.getString(StringResources.BRAIN_SECOND_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.BRAIN_SECOND_MESSAGE));
                existingNotifContent.setNotifTrackingName("brain");
                break;
            }
            case 10: {
                existingNotifContent.setTitle(res.getString(StringResources.BRAIN_THIRD_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.BRAIN_THIRD_MESSAGE));
                existingNotifContent.setNotifTrackingName("brain");
                break;
            }
            case 11: {
                existingNotifContent.setTitle(res.getString(StringResources.EVENT_START_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.EVENT_START_MESSAGE));
                existingNotifContent.setNotifTrackingName("event_start");
                if (settings.getIsInNotifOptsV2()) {
                    existingNotifContent.setLargeIcon(DrawableResources.EVENT_LARGE_ICON);
                }
                break;
            }
            case 12: {
                existingNotifContent.setTitle(res.getString(StringResources.EVENT_MOTIVATION_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.EVENT_MOTIVATION_MESSAGE));
                existingNotifContent.setNotifTrackingName("event_motivation");
                if (settings.getIsInNotifOptsV2()) {
                    existingNotifContent.setLargeIcon(DrawableResources.EVENT_LARGE_ICON);
                }
                break;
            }
            case 13: {
                existingNotifContent.setTitle(res.getString(StringResources.EVENT_ABOUT_TO_END_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.EVENT_ABOUT_TO_END_MESSAGE));
                existingNotifContent.setNotifTrackingName("event_about_to_end");
                if (settings.getIsInNotifOptsV2()) {
                    existingNotifContent.setLargeIcon(DrawableResources.EVENT_LARGE_ICON);
                }
                break;
            }
            case 14: {
                existingNotifContent.setTitle(res.getString(StringResources.EVENT_END_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.EVENT_END_MESSAGE));
                existingNotifContent.setNotifTrackingName("event_end");
                if (settings.getIsInNotifOptsV2()) {
                    existingNotifContent.setLargeIcon(DrawableResources.EVENT_LARGE_ICON);
                }
                break;
            }
            case 15: {
                existingNotifContent.setTitle(res.getString(StringResources.DAILY_QUEST_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DAILY_QUEST_MESSAGE));
                existingNotifContent.setNotifTrackingName("daily_quest");
                break;
            }
            case 16: {
                existingNotifContent.setTitle(res.getString(StringResources.DC_STREAK_ZERO_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DC_STREAK_ZERO_MESSAGE));
                existingNotifContent.setNotifTrackingName("dc_streak_zero");
                break;
            }
            case 17: {
                existingNotifContent.setTitle(res.getString(StringResources.DC_STREAK_MOTIVATION_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DC_STREAK_MOTIVATION_MESSAGE));
                existingNotifContent.setNotifTrackingName("dc_streak_motivation");
                break;
            }
            case 18: {
                existingNotifContent.setTitle(res.getString(StringResources.DC_STREAK_URGENT_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DC_STREAK_URGENT_MESSAGE));
                existingNotifContent.setNotifTrackingName("dc_streak_urgent");
                break;
            }
            case 19: {
                existingNotifContent.setTitle(res.getString(StringResources.DC_POST_SHIELD_DAYTIME_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DC_POST_SHIELD_DAYTIME_MESSAGE));
                existingNotifContent.setNotifTrackingName("dc_post_shield_daytime");
                break;
            }
            case 20: {
                existingNotifContent.setTitle(res.getString(StringResources.DC_POST_SHIELD_EOD_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DC_POST_SHIELD_EOD_MESSAGE));
                existingNotifContent.setNotifTrackingName("dc_post_shield_eod");
                break;
            }
            case 21: {
                existingNotifContent.setTitle(res.getString(StringResources.DC_STREAK_LAPSER_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DC_STREAK_LAPSER_MESSAGE));
                existingNotifContent.setNotifTrackingName("dc_streak_lapser");
                break;
            }
            case 22: {
                existingNotifContent.setTitle(res.getString(StringResources.RR_MOTIVATION_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.RR_MOTIVATION_MESSAGE));
                if (settings.getIsInNotifOptsV2()) {
                    existingNotifContent.setLargeIcon(DrawableResources.RIVER_RACE_LARGE_ICON);
                }
                existingNotifContent.setNotifTrackingName("rr_motivation");
                break;
            }
            case 27: {
                existingNotifContent.setTitle(res.getString(StringResources.DC_STREAK_V2_MOTIVATION_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DC_STREAK_V2_MOTIVATION_MESSAGE));
                existingNotifContent.setNotifTrackingName("dc_streak_v2_motivation");
                break;
            }
            case 28: {
                existingNotifContent.setTitle(res.getString(StringResources.DC_STREAK_V2_URGENT_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DC_STREAK_V2_URGENT_MESSAGE));
                existingNotifContent.setNotifTrackingName("dc_streak_v2_urgent");
                break;
            }
            case 29: {
                existingNotifContent.setTitle(res.getString(StringResources.AVATARS_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.AVATARS_MESSAGE));
                existingNotifContent.setNotifTrackingName("avatars");
                if (settings.getIsInNotifOptsV2()) {
                    existingNotifContent.setLargeIcon(DrawableResources.AVATARS_LARGE_ICON);
                }
                break;
            }
            case 30: {
                existingNotifContent.setTitle(res.getString(StringResources.DAILY_DASH_NUDGE_1_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DAILY_DASH_NUDGE_1_MESSAGE));
                existingNotifContent.setNotifTrackingName("daily_dash_nudge_1");
                // The species field carries the remaining level count as text, passed as the label
                // of the "sent" tracking event.
                existingNotifContent.setNotifTrackingSpecies("" + settings.getDailyDashRemLevel());
                break;
            }
            case 31: {
                existingNotifContent.setTitle(res.getString(StringResources.DAILY_DASH_NUDGE_2_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DAILY_DASH_NUDGE_2_MESSAGE));
                existingNotifContent.setNotifTrackingName("daily_dash_nudge_2");
                existingNotifContent.setNotifTrackingSpecies("" + settings.getDailyDashRemLevel());
                break;
            }
            case 32: {
                existingNotifContent.setTitle(res.getString(StringResources.DAILY_EVENT_1_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DAILY_EVENT_1_MESSAGE));
                existingNotifContent.setNotifTrackingName("daily_event_1");
                break;
            }
            case 33: {
                existingNotifContent.setTitle(res.getString(StringResources.DAILY_EVENT_2_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DAILY_EVENT_2_MESSAGE));
                existingNotifContent.setNotifTrackingName("daily_event_2");
                break;
            }
            case 34: {
                existingNotifContent.setTitle(res.getString(StringResources.RIVER_RACE_START_1_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.RIVER_RACE_START_1_MESSAGE));
                existingNotifContent.setNotifTrackingName("river_race_start_1");
                existingNotifContent.setLargeIcon(DrawableResources.RIVER_RACE_LARGE_ICON);
                break;
            }
            case 35: {
                existingNotifContent.setTitle(res.getString(StringResources.RIVER_RACE_START_2_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.RIVER_RACE_START_2_MESSAGE));
                existingNotifContent.setNotifTrackingName("river_race_start_2");
                existingNotifContent.setLargeIcon(DrawableResources.RIVER_RACE_LARGE_ICON);
                break;
            }
            case 36: {
                existingNotifContent.setTitle(res.getString(StringResources.DOUBLE_DC_HALF_SOLVED_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.DOUBLE_DC_HALF_SOLVED_MESSAGE));
                existingNotifContent.setNotifTrackingName("double_dc_half_solved");
                break;
            }
            case 37: {
                existingNotifContent.setTitle(res.getString(StringResources.AVATARS_MOTIVATION_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.AVATARS_MOTIVATION_MESSAGE));
                existingNotifContent.setNotifTrackingName("avatars_motivation");
                existingNotifContent.setLargeIcon(DrawableResources.AVATARS_LARGE_ICON);
                existingNotifContent.setNotifTrackingSpecies("" + settings.getAvatarsRemainingZwheels());
                break;
            }
            case 38: {
                existingNotifContent.setTitle(res.getString(StringResources.RIVER_RACE_MOTIVATION_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.RIVER_RACE_MOTIVATION_MESSAGE));
                existingNotifContent.setNotifTrackingName("river_race_motivation");
                existingNotifContent.setLargeIcon(DrawableResources.RIVER_RACE_LARGE_ICON);
                existingNotifContent.setNotifTrackingSpecies("" + settings.getRiverRaceRemainingTokens());
                break;
            }
            case 39: {
                existingNotifContent.setTitle(res.getString(StringResources.WISDOM_TOURNAMENT_NUDGE_TITLE));
                existingNotifContent.setMessage(res.getString(StringResources.WISDOM_TOURNAMENT_NUDGE_MESSAGE));
                existingNotifContent.setNotifTrackingName("wisdom_tournament_nudge");
                existingNotifContent.setLargeIcon(DrawableResources.EVENT_LARGE_ICON);
                existingNotifContent.setNotifTrackingSpecies("" + settings.getWisdomRemainingTokens());
                break;
            }
        }
        // For slots 27 and 28, every "%N%" in both the title and the message becomes the streak
        // from getDCStreak; for example, a streak of 5 turns "%N%" into "5".
        if (forSlot == 27 || forSlot == 28) {
            String title = existingNotifContent.getTitle();
            title = title.replace("%N%", "" + settings.getDCStreak());
            existingNotifContent.setTitle(title);
            String message = existingNotifContent.getMessage();
            message = message.replace("%N%", "" + settings.getDCStreak());
            existingNotifContent.setMessage(message);
        } else if (forSlot == 30 || forSlot == 31 || forSlot == 37 || forSlot == 38 || forSlot == 39) {
            // Replacements cascade: each slot also runs the ones listed after its own
            String message = existingNotifContent.getMessage();
            // Since String.replace replaces every occurrence, the first replacement that applies
            // consumes all placeholders and the later ones find nothing. The slot therefore
            // decides the value: 30 and 31 get the remaining levels, 37 the avatar count, 39 the
            // wisdom tokens, and 38 the river-race tokens. Only the message is changed; titles
            // keep any "%N%".
            if (forSlot == 30 || forSlot == 31) {
                message = message.replace("%N%", "" + settings.getDailyDashRemLevel());
            }

            if (forSlot != 38 && forSlot != 39) {
                message = message.replace("%N%", "" + settings.getAvatarsRemainingZwheels());
            }
            if (forSlot != 38) {
                message = message.replace("%N%", "" + settings.getWisdomRemainingTokens());
            }
            message = message.replace("%N%", "" + settings.getRiverRaceRemainingTokens());
            existingNotifContent.setMessage(message);
        }
        return existingNotifContent;
    }

    /**
     * Types 8 and 9 are the types exempt from the 23:00 to 07:00 quiet window in onReceive.
     */
    public boolean shouldSkipEarlyLateCondition() {
        return notifType == 8 || notifType == 9;
    }

    /**
     * Only when getIsInNotifOptsV2 is true, appends the number plus "-" to "sent_notif_string".
     * Starting from empty, sends for types 6 then 7 leave "6-7-". Without V2 nothing is recorded.
     */
    public void updateOutOfSlotNotifString(int slotNumber) {
        if (!settings.getIsInNotifOptsV2()) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);
        String allData = prefs.getString("sent_notif_string", "");
        allData += slotNumber + "-";
        prefs.edit().putString("sent_notif_string", allData).apply();
    }
}
