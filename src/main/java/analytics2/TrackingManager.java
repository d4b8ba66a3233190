/*
 * Turns game events into colon-joined tracking records and sends them one of two ways: as a JSON
 * callback through FlutterGameBridge (trackCounter, trackLatency), or as a direct HTTP request
 * carrying the user's reference ids (trackCounterImmediate). trackCounterNative picks the path
 * based on whether platform init has completed, and trackCounterCpp filters engine log noise
 * before forwarding to trackCounter. All senders share the static sentEvents map, so an identical
 * record with the same timestamp is dropped whichever path it came through. A lazily created
 * singleton also loads and saves a pending-event list, sync time, origin and id counter as one
 * JSON blob through FlutterGameBridge local storage; setContext must be called before get().
 */
package analytics2;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.notif.FlutterGameBridge;
import app.notif.GameState;

public class TrackingManager
{
    /**
     * Dedupe set keyed by the full record plus its timestamp; entries are added on every send and
     * never removed, and it is shared by all three senders.
     */
    public static HashMap sentEvents = new HashMap();
    public static TrackingManager instance = null;
    public static Context context = null;
    /**
     * Holds wrappers of the form {"trackId", "data"}; it is replaced by a fresh list on each
     * loadFromStorage, and save writes back only the "data" parts.
     */
    public static CopyOnWriteArrayList pendingEvents = null;
    public static UserProfile user = null;
    public static ServerRequest trackingRequest = null;
    public long lastSync = 0;
    /**
     * Becomes 1 after the first "Uniform not found: depth" label passes through trackCounterCpp,
     * which makes later labels of that kind filtered out.
     */
    public static int warningState = 0;
    public int versionCode = 0;
    public static String lastNTracking = "";
    /**
     * Persisted random number that is created once when storage has none and then kept across
     * loads and saves.
     */
    public int origin = 0;
    public static int lastNTrackingCount = 0;
    public static GameState flutterInfo = null;
    public static boolean syncAllowed = false;
    public static int trackingIndex = 0;

    /**
     * Wraps the counter modulo 10000, so after 9999 the next id is 0, and the sequence is 1..9999,
     * 0, 1, and so on.
     */
    public static int nextTrackingId()
    {
        trackingIndex = (trackingIndex + 1) % 10000;

        return trackingIndex;
    }

    /**
     * Keeps a value from breaking the colon-delimited record: "a:b\nc" becomes "a-bc". A null
     * argument throws, so callers replace nulls with "" first.
     */
    public static String sanitizeField(String line)
    {
        return line.replace(":", "-").replace("\n", "");
    }

    /**
     * The first successful call creates the instance and loads its stored state; later calls
     * return the same object without reloading.
     */
    public static TrackingManager get() throws Exception
    {
        if (context == null)
        {
            throw (new Exception("Tracking context needs to be set before getting tracking object."));
        }

        if(instance == null)
        {
            instance = new TrackingManager();
            instance.loadFromStorage();
        }

        return(instance);
    }

    public static void setContext(Context c)
    {
        context = c;
    }

    /**
     * Also refreshes the static user from UserProfile.get(); if the user context is not set yet,
     * the exception is logged and user keeps its previous value.
     */
    public TrackingManager()
    {
        try
        {
            user = UserProfile.get();
        }
        catch(Exception e)
        {
            Log.i("WordConnectAssocaitons", "No tracking data yet");
        }
    }

    /**
     * Only reports the static flag, which starts as false; no sync is attempted here.
     */
    public static boolean attemptSync() { return(syncAllowed); }

    public static String getLastNJsTracking()
    {
        loadJsTracking();

        return(lastNTracking);
    }

    /**
     * Sends first_launch straight over HTTP, skipping the Flutter callback route, with the current
     * timestamp as v2 and the OS version as v3.
     */
    public static void gameLoadTracking()
    {
        if(UserProfile.firstRun)
        {
            trackCounterImmediate("first_launch", "screen_loaded", "","","" + NativeBridge.getCurrentTimestamp(), NativeBridge.getOsVersion(),"","","");
        }
    }

    /**
     * Reads lastNTracking and its count from stored JSON; a missing key leaves the previous value,
     * and unparseable storage is only logged.
     */
    public static void loadJsTracking()
    {
        try
        {
            int updateCount;
            String jsonString = FlutterGameBridge.loadFromLocalStorage("");

            JSONObject jsonObject = new JSONObject(jsonString);

            if(jsonObject.has("lastNTracking"))
            {
                lastNTracking = jsonObject.getString("lastNTracking");
            }

            if(jsonObject.has("lastNTrackingCount"))
            {
                updateCount = jsonObject.getInt("lastNTrackingCount");
                lastNTrackingCount = updateCount;
            }
        }
        catch(Exception e)
        {
            Log.i("WordConnectAssocaitons", "No tracking data yet - js.");
        }
    }

    public static int timezoneOffsetSeconds()
    {
        int offsetSeconds = 0;

        Calendar rightNow = Calendar.getInstance();

        TimeZone tz = TimeZone.getDefault();

        // The offset is taken at the current instant, so it includes daylight saving time; for
        // example, a zone at UTC+5:30 gives 5.5 × 3600 = 19800.
        offsetSeconds = (int)(tz.getOffset(rightNow.getTimeInMillis()) / 1000);

        return(offsetSeconds);
    }

    public final void loadFromStorage()
    {
        try
        {
            String jsonString = FlutterGameBridge.loadFromLocalStorage("");

            JSONObject jsonObject = new JSONObject(jsonString);

            JSONArray data = jsonObject.getJSONArray("data");

            pendingEvents = new CopyOnWriteArrayList();

            for(int index = 0; index < data.length(); index++)
            {
                // Each event gets a fresh trackId from the counter as it stands before the stored
                // trackingIndex is restored below.
                JSONObject event = new JSONObject().put("trackId", "" + nextTrackingId()).put("data", data.getJSONObject(index));

                pendingEvents.add(event);
            }

            // getLong throws if "lastSync" is absent, which sends control to the catch block; that
            // block replaces the list just built with an empty one and draws a new origin.
            lastSync = jsonObject.getLong("lastSync");

            if(jsonObject.has("origin"))
            {
                origin = jsonObject.getInt("origin");
            }
            else
            {
                origin = NativeBridge.getRandomIntInRange(1, 100000);

                Log.i("WordConnectAssocaitons", "Creating new origin:" + origin);
            }

            if(jsonObject.has("trackingIndex"))
            {
                trackingIndex = jsonObject.getInt("trackingIndex");
            }

            versionCode = getVersionCode();
        }
        catch(Exception e)
        {
            // Reached on missing or unparseable storage; lastSync and trackingIndex keep whatever
            // values they had.
            Log.i("WordConnectAssocaitons", "No tracking data yet.");

            pendingEvents = new CopyOnWriteArrayList();

            origin = NativeBridge.getRandomIntInRange(1,100000);

            Log.i("WordConnectAssocaitons", "Creating new origin:" + origin);
        }
    }

    public long getLastSync()
    {
        return(lastSync);
    }

    public int getNumEntries()
    {
        return(pendingEvents.size());
    }

    public CopyOnWriteArrayList<JSONObject> getTrackingData() {return(pendingEvents);}

    /**
     * A value of 0 means the version has not been fetched yet, so after a failed lookup the next
     * call tries again.
     */
    public int getVersionCode()
    {
        if(versionCode == 0)
        {
            try
            {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            }
            catch(Exception e)
            {
                versionCode = 0;
            }
        }

        return (versionCode);
    }

    /**
     * The trackId wrappers are not stored; only each event's "data" is written, together with
     * lastSync, origin and the current trackingIndex. Any exception is logged, and the method
     * returns false.
     */
    public boolean save()
    {
        boolean bSave = false;

        try
        {
            JSONObject jsonObject = new JSONObject();

            Iterator it = pendingEvents.iterator();
            JSONArray array = new JSONArray();

            while(it.hasNext())
            {
                JSONObject event = (JSONObject)it.next();
                array.put(event.getJSONObject("data"));
            }

            jsonObject.put("data", array);
            jsonObject.put("lastSync", lastSync);
            jsonObject.put("origin", origin);
            jsonObject.put("trackingIndex", trackingIndex);

            FlutterGameBridge.saveToLocalStorage("", jsonObject.toString());

            bSave = true;
        }
        catch(Exception e)
        {
            Analytics.logException(e);
            bSave = false;
        }

        return(bSave);
    }

    /**
     * Sync responses need no handling here; any other action is logged along with its data.
     */
    public static void respHandler(String action, JSONObject data, boolean bSuccess)
    {
        if(action.equals("sync"))
        {
        }
        else
        {
            Log.i("WordConnectAssocaitons", "Unknown action received from server." + "Action:" + action + ";Data:" + data);
        }
    }

        public void syncPendingTracking(boolean bExistingContext, boolean bIgnoreSyncInProgress)
    {
    }

    public void syncTracking()
    {
        syncPendingTracking(false, false);
    }

    /**
     * Sends one record by HTTP right away, with no Flutter involvement. Null fields become "",
     * except v5, which becomes "0"; an empty or null event sends nothing. The dedupe key is marked
     * before the ref id is resolved, so a call that later returns for lack of a ref id still
     * blocks an identical record with the same timestamp.
     */
    public static void trackCounterImmediate(String event, String action, String label, String v1, String v2, String v3, String v4, String v5, String v6 )
    {
        if((event == null) || event.isEmpty())
        {
            return;
        }

        if(action == null)
        {
            action = "";
        }

        if(label == null)
        {
            label = "";
        }

        if(v1 == null)
        {
            v1 = "";
        }

        if(v2 == null)
        {
            v2 = "";
        }

        if(v3 == null)
        {
            v3 = "";
        }

        if(v4 == null)
        {
            v4 = "";
        }

        try
        {
            if(v5 == null)
            {
                v5 = "0";
            }

            if(v6 == null)
            {
                v6 = "";
            }

            long timestamp = NativeBridge.getCurrentTimestamp();
            String res = event + ":" + sanitizeField(action) + ":"  + sanitizeField(label) +  ":" + sanitizeField(v1) + ":" + sanitizeField(v2) + ":" + sanitizeField(v3) + ":" + sanitizeField(v4) + ":" + sanitizeField(v5) + ":" + sanitizeField(v6);

            // The timestamp makes the key unique per time value: the same nine fields sent again
            // with a new timestamp are not treated as duplicates.
            String keyString = res + ":" + timestamp;

            if(sentEvents.get(keyString) != null)
            {
                Log.i("WordConnectAssocaitons", "Not Sending back:" + res);

                return;
            }
            else
            {
                sentEvents.put(keyString, true);
            }

            HashMap params = new HashMap();
            JSONObject finalObject = new JSONObject();
            finalObject.put("c", "track");
            finalObject.put("a", "sync");
            JSONObject data = new JSONObject();
            String refId = "";
            String gpsId;

            try
            {
                // The ref id and GPS id come from GameState in a Flutter game and from UserProfile
                // otherwise. If lookup fails, gpsId becomes "" and refId keeps whatever was
                // assigned before the failure.
                if(FlutterGameBridge.getIsFlutterGame())
                {
                    flutterInfo = GameState.get();

                    refId = "" + flutterInfo.getTrackingRefId();
                    gpsId = "" + flutterInfo.getPsId();
                }
                else
                {
                    user = UserProfile.get();
                    refId = "" + user.getTrackingRefId();
                    gpsId = "" + user.getPsId();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();

                gpsId = "";
            }

            // A first_launch record is still sent without a ref id by using a placeholder; any
            // other event with no ref id is dropped.
            if(event.equals("first_launch") && refId.isEmpty())
            {
                refId = "dummy_refid";
            }
            else if(refId.isEmpty())
            {
                return;
            }

            {
                data.put("tid", "1");
                data.put("gid", "42");
                data.put("cli", "0");
                data.put("or", "1");

                String syncId = refId;

                data.put("rid", syncId);
                data.put("gps", gpsId);
                data.put("cc_tz", "" + timezoneOffsetSeconds());
                // The field order differs from the dedupe key: app version and timestamp follow
                // v4, then v6 comes before v5, and the record ends with "^". For example, ref R,
                // event e, action a and empty others give "R:e:a::::::<ver>:<ts>:::^" when v5 is
                // "".
                data.put("tr", refId + ":" + event + ":" + sanitizeField(action) + ":" + sanitizeField(label) + ":" + sanitizeField(v1) + ":" + sanitizeField(v2) + ":" + sanitizeField(v3) + ":" + sanitizeField(v4) + ":" + NativeBridge.getVersionCode() + ":" + timestamp + ":" + sanitizeField(v6) + ":" + sanitizeField(v5) + ":^");
                finalObject.put("d", data);

                params.put("data", finalObject.toString());

                String trackingURL = "https://analytics.example/tracking/rest";

                // Each send creates a new ServerRequest and keeps only the latest one in the
                // static field.
                trackingRequest = new ServerRequest(trackingURL);
                trackingRequest.sendHttpRequest("track", "sync", params);
            }
        }
        catch(Exception e)
        {
            Analytics.logException(e);
        }
    }

    /**
     * Once platform init has completed, events go through the Flutter callback; before that, they
     * are sent over HTTP directly, so they are not held back.
     */
    public static void trackCounterNative(String event, String action, String label, String v1, String v2, String v3, String v4, String v5, String v6 )
    {
        Log.i("WordConnectAssocaitons", "this is force update tracking " + event + " " + action + " " + label + " " + v1 + " " + v2 + " " + v3 + " " + v4 + " " + v5+" "+v6);

        if(FlutterGameBridge.platformInitCompleted())
        {
            trackCounter(event, action, label, v1, v2, v3, v4, v5, v6);
        }
        else
        {
            trackCounterImmediate(event, action, label, v1, v2, v3, v4, v5, v6);
        }
    }

    /**
     * Null fields become "", with v5 defaulting to "0", and the result is joined into a
     * colon-separated record that is forwarded to Flutter under action "tracking". When platform
     * init is incomplete, the record is sent once after 20 seconds instead of immediately. Send
     * errors inside the callback blocks are swallowed.
     */
    public static void trackCounter(final String event, String action, String label, String v1, String v2, String v3, String v4, String v5, String v6)
    {
        if((event == null) || event.isEmpty())
        {
            return;
        }

        try
        {

            if(action == null)
            {
                action = "";
            }

            if(label == null)
            {
                label = "";
            }

            if(v1 == null)
            {
                v1 = "";
            }

            if(v2 == null)
            {
                v2 = "";
            }

            if(v3 == null)
            {
                v3 = "";
            }

            if(v4 == null)
            {
                v4 = "";
            }

            if(v5 == null)
            {
                v5 = "0";
            }

            if(v6 == null)
            {
                v6 = "";
            }

            final String completeEvent = event + ":" + sanitizeField(action) + ":" +  sanitizeField(label) +  ":" + sanitizeField(v1) + ":" + sanitizeField(v2) + ":" + sanitizeField(v3) + ":" + sanitizeField(v4) + ":" + sanitizeField(v5) + ":" + sanitizeField(v6);

            long timestamp = NativeBridge.getCurrentTimestamp();
            String keyString = completeEvent + ":" + timestamp;

            if(sentEvents.get(keyString) != null)
            {
                Log.i("WordConnectAssocaitons", "Not Sending back:" + completeEvent);

                return;
            }
            else
            {
                sentEvents.put(keyString, true);
            }

            Log.i("WordConnectAssocaitons", "Sending back:" + completeEvent);

            // This branch is reached from callers such as trackCounterCpp; trackCounterNative only
            // calls this method after init has completed.
            if(!FlutterGameBridge.platformInitCompleted())
            {
                // platform not ready yet, send after a delay
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("route", "psUtil");
                            obj.put("action", "tracking");
                            obj.put("data", completeEvent);
                            FlutterGameBridge.sendCallBack(obj.toString());
                        }catch (Exception e){}
                        // Cancelling stops the Timer's background thread after its single run, so
                        // each delayed send does not leave a thread behind.
                        timer.cancel();
                    }
                }, 20000);

                return;
            }
            try {
                JSONObject obj = new JSONObject();
                obj.put("route", "psUtil");
                obj.put("action", "tracking");
                obj.put("data", completeEvent);
                FlutterGameBridge.sendCallBack(obj.toString());
            }catch (Exception e){}

        }
        catch(Exception e)
        {
            Analytics.logException(e);
        }
    }

    /**
     * Forwards an engine error label to trackCounter and a Fabric event, after dropping labels
     * whose prefix matches known log noise. label must be non-null, because startsWith is called
     * on it directly.
     */
    public static void trackCounterCpp(String event, String action, String label, String v1, String v2, String v3, String v4, String v5, String v6 )
    {
        if(label.startsWith("cocos2d: fullPathForFilename:") ||
           label.startsWith("DEBUG::") || label.startsWith("TRACE::") || label.startsWith("INFO::") || label.startsWith("WARNING::") ||
           label.startsWith("ERROR::") ||
           label.startsWith("\n") ||
           label.startsWith("Inner ") ||
           label.startsWith("Evaluating ") ||
           label.startsWith("offest ") ||
           label.startsWith("ScriptingCore:: evaluateScript fail:") ||
           label.startsWith("In the constructor of") ||
           label.startsWith("Number of") ||
           label.startsWith("cocos2d: SpriteBatchNode:") ||
           label.startsWith("jsbindings: finalizing JS") ||
           label.startsWith("debug info:") ||
           label.startsWith("basic_object_finalize") ||
           label.startsWith("[WebSocket::init]") ||
           label.startsWith("In the") ||
           label.startsWith("create rendererRecreatedListener for GLProgramState") ||
             (label.startsWith("cocos2d: warning: Uniform not found: depth") && (warningState == 1)) ||
            label.startsWith("cocos2d: ERROR: Failed to link program") ||
                label.startsWith("cocos2d: QuadCommand: resizing index") ||
                label.startsWith("Cocos2d-JS v3.") ||
                label.startsWith("JS: <no filename=\"filename\">") ||
                label.startsWith("reload all texture") ||
                label.startsWith("Dirty Uniform and Attributes of GLProgramState") ||
                label.startsWith("Response failed, error buffer") ||
                label.startsWith("if the index doesn") ||
                label.startsWith("touchesBegan") ||
                label.startsWith("touchesEnded") ||
                label.startsWith("OpenGL") ||
                label.startsWith("debug server") ||
                label.startsWith("cocos_audioengine_focus_change") ||
                label.startsWith("cocos2d: SpriteFrameCache:") ||
                label.startsWith("touchesMoved") ||
                label.startsWith("cocos2d: unsupported image format!")
        )
        {
            // This filtered label also tells the game to stop syncs before it is dropped.
            if(label.startsWith("Response failed, error buffer"))
            {
                FlutterGameBridge.sendCallBack("utilObj.stopSyncs", "");
            }

            return;
        }

        // The first depth warning gets past the filter because warningState is still 0; after this
        // line, every later one matches the filter and is dropped.
        if(label.startsWith("cocos2d: warning: Uniform not found: depth"))
        {
            warningState = 1;
        }

        String puzzlePrefix = "assets/";

        // Keeps only the text after the first "assets/": for example, "load /x/assets/p1.json"
        // becomes "p1.json". A label without it is left unchanged.
        int index = label.indexOf(puzzlePrefix);

        if(index != -1)
        {
            label = label.substring(index + puzzlePrefix.length());
        }

        TrackingManager.trackCounter(event, action, label, v1, v2, v3, v4, v5, v6);

        int versionCode = NativeBridge.getVersionCode();

        // The app version's parity picks the event name: even, such as 42, sends "jsError", and
        // odd sends "jsErrorStaging".
        if(versionCode % 2 == 0)
        {
            Analytics.syncFabricEvent("jsError", "" + NativeBridge.getBuildVersion() + " " + label);
        }
        else
        {
            Analytics.syncFabricEvent("jsErrorStaging", "" + NativeBridge.getBuildVersion() + " " + label);
        }

        try
        {
            // An alert appears only when the variant parses to 1; a missing or non-numeric variant
            // throws and is ignored.
            int flag = Integer.parseInt(ExperimentManager.getChosenVariant("showJSPopup"));

            if(flag == 1)
            {
                NativeBridge.showAlert("JS Error", label);
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Same flow as trackCounter, including the null defaults, shared dedupe and 20-second delayed
     * send, but the record goes out under action "latencyTracking".
     */
    public static void trackLatency(String event, String action, String label, String v1, String v2, String v3, String v4, String v5, String v6 )
    {
        if((event == null) || event.isEmpty())
        {
            return;
        }

        try
        {

            if(action == null)
            {
                action = "";
            }

            if(label == null)
            {
                label = "";
            }

            if(v1 == null)
            {
                v1 = "";
            }

            if(v2 == null)
            {
                v2 = "";
            }

            if(v3 == null)
            {
                v3 = "";
            }

            if(v4 == null)
            {
                v4 = "";
            }

            if(v5 == null)
            {
                v5 = "0";
            }

            if(v6 == null)
            {
                v6 = "";
            }

            final String completeEvent = event + ":" + sanitizeField(action) + ":" +  sanitizeField(label) +  ":" + sanitizeField(v1) + ":" + sanitizeField(v2) + ":" + sanitizeField(v3) + ":" + sanitizeField(v4) + ":" + sanitizeField(v5) + ":" + sanitizeField(v6);

             long timestamp = NativeBridge.getCurrentTimestamp();
             String keyString = completeEvent + ":" + timestamp;

            if(sentEvents.get(keyString) != null)
            {
                Log.i("WordConnectAssocaitons", "Not Sending back:" + completeEvent);

                return;
            }
            else
            {
                sentEvents.put(keyString, true);
            }

            Log.i("WordConnectAssocaitons", "Sending back:" + completeEvent);

            if(!FlutterGameBridge.platformInitCompleted()){

                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("route", "psUtil");
                            obj.put("action", "latencyTracking");
                            obj.put("data", completeEvent);
                            FlutterGameBridge.sendCallBack(obj.toString());
                        }catch (Exception e){}
                        timer.cancel();
                    }
                }, 20000);

                return;
            }
            try {
                JSONObject obj = new JSONObject();
                obj.put("route", "psUtil");
                obj.put("action", "latencyTracking");
                obj.put("data", completeEvent);

                FlutterGameBridge.sendCallBack(obj.toString());
            }catch (Exception e){}

        }
        catch(Exception e)
        {
            Analytics.logException(e);
        }
    }
}
