/*
 * Holds daily-quest and cross-promotion notification settings that are persisted as JSON through
 * GameBridge local storage. The static save methods write two files, and get() returns one shared
 * instance after reloading both files via loadQuestData. loadQuestData reads the quest flags, then
 * passes the xpromo file, or the quest object itself when that file is absent, to
 * setUpXpromoNotifInformation. The getters expose the parsed flags, caps, alarm array and
 * per-index notif strings, rewards and reward types. setContext must be called before get, which
 * otherwise throws.
 */
package app.lanvitec;

import app.notif.GameBridge;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestNotifManager {
    /**
     * Static and shared; this class only checks it against null, so that get() refuses to run
     * until it is set.
     */
    public static Context appContext = null;
    /**
     * Created lazily on the first get() and reused by later calls.
     */
    public static QuestNotifManager instance = null;
    public boolean isDailyQuestCompleted = false;
    public long dailyQuestUnlockTime = 0;
    /**
     * Stays true until an xpromo object supplies a globalNotifCap value.
     */
    public boolean shouldObeyGlobalNotifCap = true;
    public boolean shouldSetXpromoAlarm = false;
    /**
     * notifStrings, notifRewards and notifRewardTypes are read by index through the three getNotif
     * methods, and each list is replaced only when its own key is present.
     */
    public ArrayList<String> notifStrings = new ArrayList<String>();
    public ArrayList<Double> notifRewards = new ArrayList<Double>();
    public ArrayList<Integer> notifRewardTypes = new ArrayList<Integer>();

    public boolean shouldShowDailyQuestNotif = false;
    public int xpromoNotifCap = 0;
    public JSONObject xpromoNotifsJson = new JSONObject();
    /**
     * Replaced wholesale by the parsed array, and returned by reference from
     * getXpromoNotifAlarmsInformation, so changes a caller makes to it show up in this object.
     */
    public JSONArray xpromoNotifAlarms = new JSONArray();

    public QuestNotifManager(){
    }

    /**
     * setContext must run first. Every call reloads from storage, and each load replaces the
     * contents of the notif lists whose keys are present.
     */
    public static QuestNotifManager get() throws Exception {
        if(appContext == null) {
            throw new Exception("Quest context must be initialized before asking for game object.");
        }

        if(instance == null) {
            instance = new QuestNotifManager();
        }
        // Reloads storage on every call; fields whose keys are missing from storage keep the
        // values from earlier loads.
        instance.loadQuestData();
        return instance;
    }

    public static boolean isContextSet() {
        return appContext != null;
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * The int time is stored under dailyQuestUnlockTime and read back with getLong. A failure is
     * logged rather than thrown.
     */
    public static void saveNotifData(int notifQuestTimeCompletion, boolean shouldShowDailyQuestNotif, boolean isDailyQuestCompleted) {
        try{
            JSONObject wcaQuestData = new JSONObject();
            wcaQuestData.put("shouldShowDailyQuestNotif",shouldShowDailyQuestNotif);
            wcaQuestData.put("isDailyQuestCompleted",isDailyQuestCompleted);
            wcaQuestData.put("dailyQuestUnlockTime", notifQuestTimeCompletion);
            GameBridge.saveToLocalStorage("notif_wca_quests.json",wcaQuestData.toString());
        } catch (Exception e) {
            GameBridge.logException(e);
        }
        
    }

    public static void saveXpromoNotifData(String wcaXpromoNotifQuestData) {
        try {
            // Parsing first means invalid JSON throws here, is logged, and nothing is written;
            // valid input is re-serialised before saving.
            JSONObject questData = new JSONObject(wcaXpromoNotifQuestData);
            GameBridge.saveToLocalStorage("come_back_notif_wca_quests.json", questData.toString());
        } catch (Exception e) {
            GameBridge.logException(e);
        }
    }

    /**
     * Returns true once either quest file parses, and false when the older file is missing or any
     * step throws.
     */
    public final boolean loadQuestData() {
        JSONObject wcaQuestData;
        try {
            String wcaQuestString = GameBridge.loadFromLocalStorage("notif_wca_quests.json");
            // An empty string counts as no data, so control falls through to the older file.
            if(wcaQuestString != null && !wcaQuestString.equals("")) {
                wcaQuestData = new JSONObject(wcaQuestString);

                if(!wcaQuestData.isNull("shouldShowDailyQuestNotif")) {
                    this.shouldShowDailyQuestNotif = wcaQuestData.getBoolean("shouldShowDailyQuestNotif");
                }
                if(!wcaQuestData.isNull("isDailyQuestCompleted")) {
                    this.isDailyQuestCompleted = wcaQuestData.getBoolean("isDailyQuestCompleted");
                }
                if(!wcaQuestData.isNull("dailyQuestUnlockTime")) {
                    this.dailyQuestUnlockTime = wcaQuestData.getLong("dailyQuestUnlockTime");
                }
                String wcaXpromoNotifQuestString = GameBridge.loadFromLocalStorage("come_back_notif_wca_quests.json");
                // If the xpromo file is absent or empty, wcaQuestData still holds the quest
                // object, so an xpromoNotifs block nested in the quest file is parsed instead.
                if(wcaXpromoNotifQuestString != null && !wcaXpromoNotifQuestString.equals(""))
                    wcaQuestData = new JSONObject(wcaXpromoNotifQuestString);
                setUpXpromoNotifInformation(wcaQuestData);
                return true;
            }
            // Fall back to the older quest data file
            wcaQuestString = GameBridge.loadFromLocalStorage("wca_quests.json");
            // Only null is checked here; an empty string makes the JSONObject constructor throw,
            // which is logged and yields false.
            if(wcaQuestString == null) {
                return false;
            }
            wcaQuestData = new JSONObject(wcaQuestString);
            if(!wcaQuestData.isNull("shouldShowDailyQuestNotif")) {
                this.shouldShowDailyQuestNotif = wcaQuestData.getBoolean("shouldShowDailyQuestNotif");
            }
            if(!wcaQuestData.isNull("isDailyQuestCompleted")) {
                this.isDailyQuestCompleted = wcaQuestData.getBoolean("isDailyQuestCompleted");
            }
            if(!wcaQuestData.isNull("dailyQuestUnlockTime")) {
                this.dailyQuestUnlockTime = wcaQuestData.getLong("dailyQuestUnlockTime");
            }
            String wcaXpromoNotifQuestString = GameBridge.loadFromLocalStorage("come_back_notif_wca_quests.json");
            if(wcaXpromoNotifQuestString != null && !wcaXpromoNotifQuestString.equals(""))
                wcaQuestData = new JSONObject(wcaXpromoNotifQuestString);
            setUpXpromoNotifInformation(wcaQuestData);
            return true;
        } catch (Exception e) {
            GameBridge.logException(e);
            // The same message is logged for every exception, including JSON parse errors.
            Log.i("WordConnectAssocaitons", "No data for quest yet.");
        }
        return false;
    }

    public long getDailyQuestUnlockTime() {
        return this.dailyQuestUnlockTime;
    }

    public boolean getIsDailyQuestCompleted() {
        return this.isDailyQuestCompleted;
    }

    public boolean getShouldShowDailyQuestNotif() {
        return this.shouldShowDailyQuestNotif;
    }

    public boolean getShouldObeyGlobalNotifCap() {
        return shouldObeyGlobalNotifCap;
    }

    public int getXpromoNotifCap() {
        return xpromoNotifCap;
    }

    public boolean isShouldSetXpromoAlarm() {
        return this.shouldSetXpromoAlarm;
    }

    public JSONArray getXpromoNotifAlarmsInformation() {
        return this.xpromoNotifAlarms;
    }

    /**
     * Every key is optional and absent keys leave fields unchanged. A wrongly typed value throws
     * into the outer catch, which silently skips all later keys while keeping those already
     * applied.
     */
    public void setUpXpromoNotifInformation(JSONObject wcaQuestData) {
        try {
            if (!wcaQuestData.isNull("xpromoNotifs")) {
                xpromoNotifsJson = wcaQuestData.getJSONObject("xpromoNotifs");

                // The key is spelled xpromoNotfInformation and must match the stored data exactly.
                if (!xpromoNotifsJson.isNull("xpromoNotfInformation")) {
                    xpromoNotifAlarms = xpromoNotifsJson.getJSONArray("xpromoNotfInformation");
                }

                if(!xpromoNotifsJson.isNull("xpromoNotifCap")) {
                    this.xpromoNotifCap = xpromoNotifsJson.getInt("xpromoNotifCap");
                }

                if(!xpromoNotifsJson.isNull("globalNotifCap")) {
                    // globalNotifCap may be an integer or a boolean: 1 gives true and 0 or 2 gives
                    // false. Any other type, such as a string, is logged and treated as false.
                    Boolean globalNotifCapForXpromoObject;
                    Object globalNotifCap = xpromoNotifsJson.get("globalNotifCap");
                    try {
                        if (globalNotifCap instanceof Integer) {
                            boolean shouldObeyGlobalNotifCap = xpromoNotifsJson.getInt("globalNotifCap") == 1;
                            globalNotifCapForXpromoObject = (Boolean) shouldObeyGlobalNotifCap;
                        } else if (globalNotifCap instanceof Boolean) {
                            globalNotifCapForXpromoObject = (Boolean) xpromoNotifsJson.getBoolean("globalNotifCap");
                        }else {
                            globalNotifCapForXpromoObject = (Boolean) false;
                            throw new Exception("XpromoNotifs globalNotifCap exception " + globalNotifCap.toString());
                        }
                    }
                    catch (Exception e) {
                        GameBridge.logException(e);
                        globalNotifCapForXpromoObject = (Boolean) false;
                    }
                    this.shouldObeyGlobalNotifCap = globalNotifCapForXpromoObject;
                }

                if(!xpromoNotifsJson.isNull("shouldSetXpromoAlarm")) {
                    this.shouldSetXpromoAlarm = xpromoNotifsJson.getBoolean("shouldSetXpromoAlarm");
                }

                JSONArray notifStringJsonArray;
                if(!xpromoNotifsJson.isNull("notifString")) {
                    notifStringJsonArray = xpromoNotifsJson.getJSONArray("notifString");
                    // Cleared only after getJSONArray succeeds, so a non-array value leaves the
                    // old list intact. An element that fails to convert partway through leaves
                    // only the elements added so far.
                    notifStrings.clear();
                    for (int count = 0; count < notifStringJsonArray.length(); count++) {
                        notifStrings.add(notifStringJsonArray.getString(count));
                    }
                }

                if(!xpromoNotifsJson.isNull("notifRewards")) {
                    notifStringJsonArray = xpromoNotifsJson.getJSONArray("notifRewards");
                    notifRewards.clear();
                    for (int count = 0; count < notifStringJsonArray.length(); count++) {
                        notifRewards.add(notifStringJsonArray.getDouble(count));
                    }
                }

                if(!xpromoNotifsJson.isNull("notifRewardType")) {
                    notifStringJsonArray = xpromoNotifsJson.getJSONArray("notifRewardType");
                    notifRewardTypes.clear();
                    for (int count = 0; count < notifStringJsonArray.length(); count++) {
                        notifRewardTypes.add(notifStringJsonArray.getInt(count));
                    }
                }
            }

        } catch(Exception e) {
            // malformed xpromo data is ignored
        }
    }

    /**
     * An index at or past the list size returns an empty string; for example, with two stored
     * strings, index 2 gives "".
     */
    public String getNotifStringForType(int rewardType) {
        if(rewardType < notifStrings.size()) {
            return notifStrings.get(rewardType);
        }
        return "";
    }

    /**
     * Returns 0 past the end. With notifRewards holding 5.0 and 10.0, index 1 gives 10.0 and index
     * 2 gives 0, the same as a stored zero.
     */
    public double getNotifRewardForType(int rewardType) {
        if(rewardType < notifRewards.size()) {
            return notifRewards.get(rewardType);
        }
        return 0;
    }

    /**
     * Falls back to 0 past the end, which a caller cannot tell apart from a stored type 0.
     */
    public int getNotifRewardType(int rewardType) {
        if(rewardType < notifRewardTypes.size()) {
            return notifRewardTypes.get(rewardType);
        }
        return 0;
    }
}
