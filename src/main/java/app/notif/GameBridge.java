/*
 * Static entry points the game calls, each forwarding straight to a helper. Flutter messages go to
 * CalraTro, queued callbacks to NotifAlarms, cross-game data to ContactsSharingHelper, and
 * counters and the context to TrackingManager. Server time and messages go to NativeBridge, local
 * storage to FlutterGameBridge and notification data to QuestNotifManager. No state is kept here.
 * setContext only reaches TrackingManager; NotifAlarms keeps its own context, set through its own
 * setContext.
 */
package app.notif;

import analytics2.Analytics;
import analytics2.NativeBridge;
import analytics2.TrackingManager;
import app.lanvitec.ContactsSharingHelper;
import app.lanvitec.QuestNotifManager;
import calratro.CalraTro;

import android.content.Context;

public class GameBridge {
    public static void sendDataToFlutterModule(String key, boolean force) {
        CalraTro.sendDataToFlutterModule(key, force);
    }
    /**
     * The extra flag is passed through unchanged; NotifAlarms.sendJSCallBack sends through this
     * overload with force false and isLongdata true.
     */
    public static void sendDataToFlutterModule(String key, boolean force, boolean isLongdata) {
        CalraTro.sendDataToFlutterModule(key, force, isLongdata);
    }

    public static void shareDataBetweenGames(String key, String value){
        ContactsSharingHelper.shareDataBetweenGames(key,value);
    }

    public static boolean areAnyOfTheAppsAvailable(String games){
        return ContactsSharingHelper.areAnyOfTheAppsInstalled(games);
    }


    public static void setContext(Context context) {
        TrackingManager.setContext(context);
    }
    public static long getCurrentServerTime(){
        return NativeBridge.getCurrentServerTime();
    }
    public static void gettingSharedData(String pkg, String data) {
        ContactsSharingHelper.gettingSharedData(pkg, data);
    }

    public static void trackCounter(String level, String sublevel, String action, String value, String metric, String contentGroup, String contentName, String usefulValue, String category){
        TrackingManager.trackCounter(level, sublevel, action, value, metric, contentGroup, contentName, usefulValue, category);
    }
    public static void showMessage(String message){
        NativeBridge.showMessage(message);
    }

    public static boolean saveToLocalStorage(String key, String value) {
        return FlutterGameBridge.saveToLocalStorage(key, value);
    }

    public static String loadFromLocalStorage(String key) {
        return FlutterGameBridge.loadFromLocalStorage(key);
    }

    public static void saveFileAs(String filePath, byte[] bytes) {
        return;
    }
    /**
     * Maps the numeric action to a status for one XPROMO counter: 0 gives "not_sent" with rateSent
     * as its value, 1 gives "sent", 2 gives "click", and any other code sends an empty status. The
     * switch unboxes action, so it must not be null; rateSent is only read for action 0.
     */
    public static void sendXpromoNotifTracking(String eventId, String pubId, Integer action, Integer rateSent){
        String action_status = "";
        String value = "";
        switch (action){
            case 0:
                value = rateSent.toString();
                action_status = "not_sent";
                break;
            case 1:
                action_status = "sent";
                break;
            case 2:
                action_status = "click";
                break;
        }
        TrackingManager.trackCounterNative("XPROMO", eventId, pubId, "xpromo_notif", action_status, value, "", "1", "");
    }
    public static void saveNotifData(int notifType, boolean canBeQueued, boolean isExpired){
        QuestNotifManager.saveNotifData(notifType, canBeQueued, isExpired);
        return;
    }

    public static void sendJSCallBack(String callbackId, String JSONarguments) {
        NotifAlarms.sendJSCallBack(callbackId, JSONarguments);
    }

    public static void logException(Exception e){
        Analytics.logException(e);
    }
}
