/*
 * Caches the game's friend lists (players, invitable friends and a ps list) with refresh times and
 * counters, and stores them as one JSON object through FlutterGameBridge local storage. get
 * creates the single instance on first use and loads it. Each update handler reloads storage,
 * replaces one array and saves the whole object back, so the other fields survive. attemptUpdate
 * and attemptPsFriendsUpdate start refreshes only after enough time has passed since lastUpdate or
 * lastPsUpdate. The invitable list feeds the random picture-and-name pick in getRandomInvitable.
 */
package analytics2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.notif.FlutterGameBridge;

public class FriendsCache {
    /**
     * Static methods work on this field directly; reset, downloadTopKInvitableFriends and
     * respHandler assume it is already set.
     */
    public static FriendsCache instance = null;
    // Caches
    public JSONArray invitableFriends = new JSONArray(); // Cache:: Friends not playing the game
    public JSONArray playingFriends = new JSONArray(); // Cache:: Friends playing the game.
    public JSONArray psFriends = new JSONArray(); // Cache:: PS friends list

    // Meta
    public long lastUpdate = 0;
    public long lastPsUpdate = 0;
    public int lastReqTo = 0;
    public int lastInviteTo = 0;
    public JSONObject sentAtMap = new JSONObject();

    public static Context context = null;

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * Clears memory only and never saves, so storage keeps the old data. A later loadFromStorage,
     * such as the one in updatePlayingFriends, brings the old lists back.
     */
    public static void reset() {
        Log.d("WordConnectAssocaitons", "DEBUG:: reset friends called");
        instance.invitableFriends = new JSONArray();
        instance.playingFriends = new JSONArray();
        instance.psFriends = new JSONArray();
        instance.lastUpdate = 0;
        instance.lastPsUpdate = 0;
        instance.lastReqTo = 0;
        instance.lastInviteTo = 0;
        instance.sentAtMap = new JSONObject();
    }

    public FriendsCache() {
    }

    // Creates the instance on first use and loads it from local storage.
    public static FriendsCache get() throws Exception {
        if (instance == null) {
            instance = new FriendsCache();
            // instance is assigned before loading because the failure path in loadFromStorage
            // saves through the static instance field.
            instance.loadFromStorage();
        }

        return instance;
    }

    public final boolean loadFromStorage() {
        try {
            // The whole cache sits under one storage key. Every field must be present, since each
            // getX call throws on a missing key.
            String data = FlutterGameBridge.loadFromLocalStorage("");
            JSONObject json = new JSONObject(data);
            // Fields are assigned one by one. A failure partway leaves the earlier fields loaded
            // and the later ones at their previous values, and the catch block saves that mix.
            this.playingFriends = json.getJSONArray("playingFriends");
            this.invitableFriends = json.getJSONArray("invitableFriends");
            this.lastUpdate = json.getLong("lastUpdate");
            this.lastReqTo = json.getInt("lastReqTo");
            this.lastInviteTo = json.getInt("lastInviteTo");
            this.sentAtMap = json.getJSONObject("sentAtMap");
            this.psFriends = json.getJSONArray("psFriends");
            this.lastPsUpdate = json.getLong("lastPsUpdate");
            return true;
        } catch (Exception e) {
            // Stored data is unreadable; it is overwritten with the current values.
            instance.save();
            Log.i("WordConnectAssocaitons", "Exception when reading friends data.");
        }

        return false;
    }

    /**
     * Writes through the static instance under the same eight keys that loadFromStorage reads, so
     * the two sets of keys must change together.
     */
    public boolean save() {
        JSONObject json = new JSONObject();
        try {
            json.put("playingFriends", instance.playingFriends);
            json.put("invitableFriends", instance.invitableFriends);
            json.put("psFriends", instance.psFriends);
            json.put("lastUpdate", instance.lastUpdate);
            json.put("lastPsUpdate", instance.lastPsUpdate);
            json.put("lastReqTo", instance.lastReqTo);
            json.put("lastInviteTo", instance.lastInviteTo);
            json.put("sentAtMap", instance.sentAtMap);

            FlutterGameBridge.saveToLocalStorage("", json.toString());
            return true;
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
    }

    /**
     * Reloads first so fields saved elsewhere are current, replaces playingFriends with the "data"
     * array, saves, then starts the invitable-friends request.
     */
    public static void updatePlayingFriends(JSONObject json) {
        try {
            if (instance == null) {
                try {
                    instance = FriendsCache.get();
                } catch (Exception e1) {
                    Analytics.logException(e1);
                    return;
                }
            }
            instance.loadFromStorage();
            instance.playingFriends = json.getJSONArray("data");
            instance.save();
            // lastUpdate is left alone here. Only updateInvitableFriends sets it, so the gate in
            // attemptUpdate stays open until that handler runs.
            FacebookManager.getInvitableFriends();
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static void updateInvitableFriends(JSONObject json) {
        try {
            if (FriendsCache.instance == null) {
                FriendsCache.instance = FriendsCache.get();
            }
            if (FriendsCache.instance == null)
                return;

            instance.loadFromStorage();
            instance.invitableFriends = json.getJSONArray("data");
            Log.i("WordConnectAssocaitons", "Invitable friends:" + instance.invitableFriends.length());

            instance.lastUpdate = NativeBridge.getCurrentTimestamp();
            instance.save();
            Log.i("WordConnectAssocaitons", "DEBUG:: Friends fetched:" + instance.invitableFriends.length() + ";"
                    + instance.playingFriends.length());
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Starts one download for each of the first k invitable friends. inviteDetails keeps growing,
     * so call i receives the url,name.jpg; entries for friends 0 through i. getJSONObject throws
     * JSONException when k exceeds the list length.
     */
    public static void downloadTopKInvitableFriends(int k) throws JSONException {
        Log.d("WordConnectAssocaitons", "starting download top k friends");
        String inviteDetails = "";
        for (int i = 0; i < k; i++) {
            JSONObject friend = instance.invitableFriends.getJSONObject(i);
            inviteDetails += friend.getJSONObject("picture").getJSONObject("data").getString("url") + ","
                    + friend.getString("name") + ".jpg;";
            FlutterGameBridge.downloadFile(friend.getString("name"), inviteDetails, "", "", "");
        }
        Log.d("WordConnectAssocaitons", "downloading invitable friends " + inviteDetails);
    }

    /*Loads the stored pictures and names of invitable friends*/
    public static int getRandomInvitable(Bitmap[] images, String[] names, int n) {
        // -2 (no instance) and -3 (empty list) pass straight through. This method adds -1 for a
        // read failure and -4 for a missing picture file; otherwise it returns the last index
        // used. images and names need at least n slots.
        int startIndex = getRandomInvitableIndex();

        if (startIndex == -1 || startIndex == -2 || startIndex == -3) {
            return startIndex;
        }

        int len = instance.invitableFriends.length();
        try {
            for (int i = 0; i < n; i++) {
                // Each step adds i to the previous index, not 1, and keeps it below 10; an index
                // past the list wraps to 0. With start 4, n 3 and ten friends, the indices are 4,
                // 5 and 7.
                startIndex = (startIndex + i) % 10;
                if (startIndex >= len) {
                    startIndex = 0;
                }
                names[i] = instance.invitableFriends.getJSONObject(startIndex).getString("name");
                String imPath = NativeBridge.getFilesDirPath() + "/" + names[i] + ".jpg";
                images[i] = BitmapFactory.decodeFile(imPath);
                if (images[i] == null) {
                    return -4;
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
            return -1;
        }

        return startIndex;
    }

    public static int getRandomInvitableIndex() {

        if (instance == null) {
            return -2;
        }
        int len = instance.invitableFriends.length();
        if (len == 0) {
            return -3;
        }

        // An index above the length resets to 0. An index equal to the length passes here, and
        // getRandomInvitable wraps it on its first step. With 3 friends, a draw of 7 becomes 0
        // here and a draw of 3 becomes 0 there.
        int startIndex = NativeBridge.getRandomIntInRange(0, 10);
        if (startIndex > len)
            startIndex = 0;

        return startIndex;
    }

    // Generate pic url to be used for downloading a profile pic.
    public String getFbPicUrl(String id) {
        // Asks the public Graph endpoint for a 200 by 200 picture, with the current access token
        // appended as a query parameter.
        return "https://graph.facebook.com/" + id + "/picture?type=normal&width=200&height=200" + "&access_token="
                + FacebookManager.getAccessToken();
    }

    public static void syncPsFriends() {
        Log.i("WordConnectAssocaitons", "Attempting to sync ps friends");
        try {
            UserProfile.get();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        HashMap<String, String> values = UserProfile.getBaseMap();
        // Returns early while any of the access token, refId or fbid is empty. lastPsUpdate
        // changes only in respHandler, so the gate in attemptPsFriendsUpdate stays open until a
        // sync response arrives.
        if (values.get("fbAccessToken").equals("") || values.get("refId").equals("") || values.get("fbid").equals("")) {
            Log.i("WordConnectAssocaitons", "Not yet ready to fetch ps friends");
            return;
        }
    }

    // Handle responses of requests for syncPsFriends
    public static void respHandler(String type, JSONObject json, boolean status) {
        // Only "sync" responses with a true status are handled. The "psfriends" value is itself a
        // JSON string and is parsed again to reach its "Friends" array.
        if (type.equals("sync")) {
            if (status == false) {
                return;
            }
            try {
                String friendsData = json.getString("psfriends");
                JSONObject friends = new JSONObject(friendsData);
                instance.psFriends = friends.getJSONArray("Friends");
                instance.lastPsUpdate = NativeBridge.getCurrentTimestamp();
                instance.save();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

    public static void attemptUpdate() {
        String stxt = "WordConnectAssocaitons";
        if (instance == null) {
            try {
                instance = FriendsCache.get();
            } catch (Exception e) {
                Analytics.logException(e);
                return;
            }
        }
        Log.i(stxt, "DEBUG:: Friends.java attemptUpdate Attempting friend list update");
        // Refreshes when more than 86400 timestamp units have passed since lastUpdate. After
        // reset, lastUpdate is 0, so the first call refreshes for any current timestamp above
        // 86400.
        if (NativeBridge.getCurrentTimestamp() - instance.lastUpdate > 86400) {
            FacebookManager.getPlayingFriends();
        } else {
            Log.i(stxt, "DEBUG:: Unable to fetch friends right now " + instance.lastUpdate);
        }

        attemptPsFriendsUpdate();
    }

    public static void attemptPsFriendsUpdate() {

        String stxt = "WordConnectAssocaitons";
        if (instance == null) {
            try {
                instance = FriendsCache.get();
            } catch (Exception e) {
                Analytics.logException(e);
                return;
            }
        }

        Log.i(stxt, "DEBUG:: Friends.java attemptPsFriendsUpdate Attempting PS friends update");
        if (NativeBridge.getCurrentTimestamp() - instance.lastPsUpdate > 86400) {
            syncPsFriends();
        } else {
            Log.i(stxt, "DEBUG:: Unable to fetch friends right now ");
        }
    }

}
