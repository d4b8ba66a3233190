/*
 * Carries mini-game traffic in both directions between native code and the Flutter/JS side. Calls
 * from Dart arrive in handleDartCall. It copies the known optional arguments into a JSONObject and
 * dispatches on the "a" action, mostly to NotifAlarms.sendJSCallBack under a psMiniGamesObj.*
 * name. Messages toward Flutter usually start as colon-delimited strings, are split into fields
 * and packed into JSON with a route and action, then go out through
 * CalraTro.sendDataToFlutterModule. Parse failures are caught and logged, so an object filled only
 * up to the failing field is still sent.
 */
package analytics2;

import android.util.Log;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

import app.notif.FlutterGameBridge;
import app.notif.NotifAlarms;
import calratro.CalraTro;

public class MiniGamesBridge {



    /**
     * Forwards the whole serialized object; when called from handleDartCall it holds only the
     * argument keys the call actually carried.
     */
    public static void handleMiniGamesData(JSONObject respHash) {
        Log.i("WordConnectAssocaitons", "PSMiniGames -> control reached on Native side and calling handleMiniGamesData");
        NotifAlarms.sendJSCallBack("psMiniGamesObj.handleMiniGamesData", respHash.toString());
    }


    /**
     * The caller's route becomes the "route" key and the action is always "onreward_complete", so
     * Flutter picks the target by route.
     */
    public static void onRewardVideoComplete(String route) {
        Log.d("WordConnectAssocaitons", "PSMiniGames -> control reached on Native side and calling onRewardVideoComplete");
        JSONObject respHash = new JSONObject();
        try{
            respHash.put("route", route);
            respHash.put("action", "onreward_complete");

        } catch (Exception ex) {
            Log.d("WordConnectAssocaitons",
                    "PSMiniGames -> control reached on Native side and calling sendIconForOutro catch");
        }
        CalraTro.sendDataToFlutterModule(respHash.toString(), false);
    }


    /**
     * The prefix is sent as the raw payload; handleDartCall passes call.method here, not a call
     * argument.
     */
    public static void startRewardedVideo(String prefix) {
        Log.i("WordConnectAssocaitons", "PSMiniGames -> control reached on Native side and calling startRewardedVideo");
        NotifAlarms.sendJSCallBack("psMiniGamesObj.startRewardedVideo", prefix);
    }


    public static void closeGame(JSONObject data) {

        Log.i("WordConnectAssocaitons", "PSMiniGames -> control reached on Native side and calling closeGame");
        // data must not be null, since toString is called on it outside any try.
        NotifAlarms.sendJSCallBack("psMiniGamesObj.closeGame", data.toString());
    }


    public static void updatePSContentCheckAndDownloadStatus() {
        // Sends an empty string as the payload; the callback name alone carries the meaning.
        NotifAlarms.sendJSCallBack("psMiniGamesObj.updatePSContentCheckAndDownloadStatus", "");
    }

    public static void respHandler(String resp) {
        // Each backslash is doubled before forwarding, e.g. a\b becomes a\\b. A null resp throws
        // here, before the try, so only the callback itself is guarded.
        String modStr = resp.replace("\\","\\\\");
        Log.d("WordConnectAssocaitons", "PSMiniGames -> control reached on Native side and calling respHandler " + modStr);
        try {
            NotifAlarms.sendJSCallBack("psMiniGamesObj.respHandler", modStr);
        } catch (Exception ex) {
            Log.d("WordConnectAssocaitons", "PSMiniGames -> control reached on Native side and calling respHandler catch " +ex.toString());
        }
    }



    public static void initComplete(String gameName) {
        NotifAlarms.sendJSCallBack("psMiniGamesObj.miniGameInitComplete", gameName);
    }






    /**
     * Returns true for every call, matched or not. A missing "a" argument leaves action null, and
     * switching on a null String throws NullPointerException.
     */
    public static boolean handleDartCall(MethodCall call) {
        String action = call.argument("a");
        JSONObject respHash = new JSONObject();
        // put can throw JSONException; a failure skips the remaining keys but keeps those already
        // copied.
        try {
            if (call.hasArgument("eventType")) {
                respHash.put("eventType", call.argument("eventType"));
            }
            if (call.hasArgument("ticketsLeft")) {
                respHash.put("ticketsLeft", call.argument("ticketsLeft"));
            }
            if (call.hasArgument("score")) {
                respHash.put("score", call.argument("score"));
            }
            if (call.hasArgument("wordsSolved")) {
                respHash.put("wordsSolved", call.argument("wordsSolved"));
            }

            if (call.hasArgument("longestWordFound")) {
                respHash.put("longestWordFound", call.argument("longestWordFound"));
            }

            if (call.hasArgument("invalidWordsCount")) {
                respHash.put("invalidWordsCount", call.argument("invalidWordsCount"));
            }
            if (call.hasArgument("objectIndex")) {
                respHash.put("objectIndex", call.argument("objectIndex"));
            }

            if (call.hasArgument("objectsRevealedInSceneCount")) {
                respHash.put("objectsRevealedInSceneCount", call.argument("objectsRevealedInSceneCount"));
            }
            if (call.hasArgument("objectsRevealedInStageCount")) {
                respHash.put("objectsRevealedInStageCount", call.argument("objectsRevealedInStageCount"));
            }
        } catch (Exception ex){
        }

        // Unknown actions fall through the switch with no effect.
        switch (action) {
            case "handleMiniGamesData":
                handleMiniGamesData(respHash);
                break;
            case "startRewardedVideo":
                // Passes the MethodCall's method name as the prefix.
                startRewardedVideo(call.method);
                break;
            case "closeGame":
                closeGame(respHash);
                break;
            case "playInterstitial":
                playInterstitial();
                break;
            case "onPlayAnotherAction":
                onPlayAnotherAction();
                break;
            case "updatePSContentCheckAndDownloadStatus":
                updatePSContentCheckAndDownloadStatus();
                break;
            case "respHandler":
                 String resp = call.argument("resp");
                 respHandler(resp);
                break;
            case "initComplete":
                String gameName = call.argument("gameName");
                initComplete(gameName);
                break;
            // These two actions use FlutterGameBridge.sendCallBack instead of NotifAlarms and
            // carry the copied arguments, such as objectIndex.
            case "assetsDownloaded":
                FlutterGameBridge.sendCallBack("psMiniGamesObj.letterHuntAssetsDownloaded", respHash.toString());
                break;
            case "objectRevealed":
                FlutterGameBridge.sendCallBack("psMiniGamesObj.letterHuntObjectRevealed", respHash.toString());
                break;
        }

        return true;
    }


    public static void onPlayAnotherAction() {
        NotifAlarms.sendJSCallBack("psMiniGamesObj.onPlayAnotherAction", "");
    }



    public static void playInterstitial() {
        NotifAlarms.sendJSCallBack("psMiniGamesObj.playInterstitial", "");

    }



    /**
     * data is stored as a string value, so a JSON payload reaches Flutter escaped inside a string
     * rather than nested.
     */
    public static void checkAndShowLBLiteOnFlutter(String route, String data) {
        Log.d("WordConnectAssocaitons", "PSMiniGames -> control reached on Native side and checkAndShowLBLiteOnFlutter" + data);
        JSONObject respHash = new JSONObject();
        try {
            respHash.put("route", route);
            respHash.put("action", "lbLite");
            respHash.put("data", data);

        } catch (Exception ex) {
            Log.d("WordConnectAssocaitons",
                    "PSMiniGames -> control reached on Native side and calling checkAndShowLBLiteOnFlutter catch");
        }
        CalraTro.sendDataToFlutterModule(respHash.toString(), false);
    }


    /**
     * Same shape as the leaderboard message, with action "showToaster".
     */
    public static void showTicketGrantToasterOnFlutter(String route, String data) {
        Log.d("WordConnectAssocaitons", "PSMiniGames -> control reached on Native side and showTicketGrantToasterOnFlutter" + data);
        JSONObject respHash = new JSONObject();
        try {
            respHash.put("route", route);
            respHash.put("action", "showToaster");
            respHash.put("data", data);

        } catch (Exception ex) {
            Log.d("WordConnectAssocaitons",
                    "PSMiniGames -> control reached on Native side and calling showTicketGrantToasterOnFlutter catch");
        }
        CalraTro.sendDataToFlutterModule(respHash.toString(), false);
    }

    /**
     * The route is always "LetterRush", whatever the caller.
     */
    public static void sendRequestDataToFlutterForFetch(String data) {
        Log.d("WordConnectAssocaitons", "PSMiniGames -> control reached on Native side and sendRequestDataToFlutterForFetch" + data);
        JSONObject respHash = new JSONObject();
        try {
            respHash.put("route", "LetterRush");
            respHash.put("action", "fetchRequest");
            respHash.put("data", data);

        } catch (Exception ex) {
            Log.d("WordConnectAssocaitons",
                    "PSMiniGames -> control reached on Native side and calling sendRequestDataToFlutterForFetch catch");
        }
        CalraTro.sendDataToFlutterModule(respHash.toString(), false);
    }


    /**
     * Like the fetch request, but it also carries the refresh endpoint for Flutter to use.
     */
    public static void sendRequestDataToFlutterForRefresh(String data, String refreshEndPoint) {
        Log.d("WordConnectAssocaitons", "PSMiniGames -> control reached on Native side and sendRequestDataToFlutterForRefresh" + data);
        JSONObject respHash = new JSONObject();
        try {
            respHash.put("route", "LetterRush");
            respHash.put("action", "refreshRequest");
            respHash.put("data", data);
            respHash.put("refreshEndPoint", refreshEndPoint);

        } catch (Exception ex) {
            Log.d("WordConnectAssocaitons",
                    "PSMiniGames -> control reached on Native side and calling sendRequestDataToFlutterForRefresh catch");
        }
        CalraTro.sendDataToFlutterModule(respHash.toString(), false);
    }



    public static void passMinigamesDataToFlutter(String data, boolean flag) {
        // Sends data verbatim with the caller's flag; no route or action is added.
        CalraTro.sendDataToFlutterModule(data, flag);
    }




    public static void initMiniGames(String listOfInits) {
        Log.d("WordConnectAssocaitons", "PSMiniGames -> control reached on Native side and calling initMiniGames");
        // Sends one init message per colon-separated name, e.g. "LetterRush:Boggle" sends two
        // messages with routes LetterRush and Boggle.
        String[] dataInArray = listOfInits.split(":");

        for (int i = 0; i < dataInArray.length; i++) {
            JSONObject respHash = new JSONObject();
            try {
                respHash.put("route", dataInArray[i]);
                respHash.put("action", "init");
            } catch (Exception ex) {
                Log.d("WordConnectAssocaitons",
                        "PSMiniGames -> control reached on Native side and calling initMiniGames catch");
            }
            CalraTro.sendDataToFlutterModule(respHash.toString(), false);
        }
    }


    /**
     * Unlike the other senders, the send sits inside the try, so a put failure sends nothing at
     * all.
     */
    public static void initLetterHunt(String config) {
        try {
            JSONObject respHash = new JSONObject();
            respHash.put("route", "LetterHunt");
            respHash.put("action", "init");
            respHash.put("config", config);
            Log.d("WordConnectAssocaitons", "initLetterHunt init call ");
            CalraTro.sendDataToFlutterModule(respHash.toString(), false);

        } catch (Exception ex) {
        }
    }


    /**
     * Maps game names to content names, e.g. "WordSearch" becomes "word_search". Any other name is
     * returned unchanged, and a null name throws on the switch.
     */
    public static String getContentNameFromGameName(String gameName) {
        switch (gameName) {
            case "LetterRush":
                gameName = "anagram";
                break;
            case "WordSearch":
                gameName = "word_search";
                break;
            case "Boggle":
                gameName = "boggle";
                break;
            default:
                break;
        }
        return gameName;
    }

    /**
     * Builds a single message with one key per name, each set to 1. For example,
     * "LetterRush:Boggle" gives {"route":"PSContent","action":"init","anagram":1,"boggle":1}.
     * Duplicate names collapse into one key.
     */
    public static void initPSContent(String listOfInits) {
        Log.d("WordConnectAssocaitons", "PSMiniGames -> control reached on Native side initPSContent");
        String[] dataInArray = listOfInits.split(":");

        JSONObject respHash = new JSONObject();
        try {
            respHash.put("route", "PSContent");
            respHash.put("action", "init");
            for (int i = 0; i < dataInArray.length; i++) {
                respHash.put(getContentNameFromGameName(dataInArray[i]), 1);
            }
        } catch (Exception ex) {
            Log.d("WordConnectAssocaitons",
                    "PSMiniGames -> control reached on Native side and calling initPSContent catch");
        }
        CalraTro.sendDataToFlutterModule(respHash.toString(), false);
    }

    /**
     * Reads the second dash-separated field as an int, e.g. "event-5" gives 5. Fewer than two
     * parts or a non-numeric field throws; configData catches that.
     */
    public static int getRequiredTicketCount(String tickets) {
        String[] eventConfig = tickets.split("-");
        return Integer.parseInt(eventConfig[1]);
    }

    public static void sendIconForOutro(String data) {
        Log.d("WordConnectAssocaitons",
                "PSMiniGames -> control reached on Native side and calling sendIconForOutro " + data);
        // Expects "route:icon:coins", e.g. "Boggle:3:120" gives route Boggle, icon 3 and curCoins
        // 120.
        String[] mqttToFlutter = data.split(":");
        JSONObject respHash = new JSONObject();
        try {
            respHash.put("route", mqttToFlutter[0]);
            respHash.put("action", "update_data");
            respHash.put("icon", Integer.parseInt(mqttToFlutter[1]));
            respHash.put("curCoins", Integer.parseInt(mqttToFlutter[2]));
        } catch (Exception ex) {
            Log.d("WordConnectAssocaitons",
                    "PSMiniGames -> control reached on Native side and calling sendIconForOutro catch");
        }
        CalraTro.sendDataToFlutterModule(respHash.toString(), false);
    }


    public static void updatePlayAnotherStatus(String route, String data) {
        Log.d("WordConnectAssocaitons", "PSMiniGames -> control reached on Native side and calling updatePlayAnotherStatus");
        String[] mqttToFlutter = data.split(":");
        JSONObject respHash = new JSONObject();
        try {
            respHash.put("route", route);
            respHash.put("action", "updatePlayAnotherStatus");
            // Only the first field is used. Boolean.parseBoolean is true only for "true" in any
            // case; every other value gives false.
            respHash.put("enablePlayAnother", Boolean.parseBoolean(mqttToFlutter[0]));
        } catch (Exception ex) {
            Log.d("WordConnectAssocaitons",
                    "PSMiniGames -> control reached on Native side and calling updatePlayAnotherStatus catch");
        }
        CalraTro.sendDataToFlutterModule(respHash.toString(), false);
    }


    public static void configData(String route, String data) {
        Log.d("WordConnectAssocaitons", "PSMiniGames -> control reached on Native side and calling configData " + data);
        // LetterHunt receives all fields as a JSON array. Other routes expect five fields,
        // ticket-spec:name:coins:time:delay, e.g. "ev-2:Weekly:100:3600:5" gives
        // ticketsRequiredToPlay 2. A missing or bad field stops at that key.
        String[] mqttToFlutter = data.split(":");
        JSONObject respHash = new JSONObject();
        try {
            respHash.put("route", route);
            respHash.put("action", "config");
            if(route.equals("LetterHunt")){
                respHash.put("config", new JSONArray(Arrays.asList(mqttToFlutter)));
            } else {
                respHash.put("ticketsRequiredToPlay", getRequiredTicketCount(mqttToFlutter[0]));
                respHash.put("tournamentName", mqttToFlutter[1]);
                respHash.put("coinsRequiredToPlay", Integer.parseInt(mqttToFlutter[2]));
                respHash.put("eventTime", Integer.parseInt(mqttToFlutter[3]));
                respHash.put("ftuePlayDelay", Integer.parseInt(mqttToFlutter[4]));
            }
        } catch (Exception ex) {
            Log.d("WordConnectAssocaitons",
                    "PSMiniGames -> control reached on Native side and calling configData catch");
        }
        CalraTro.sendDataToFlutterModule(respHash.toString(), false);
    }


    /**
     * Only LetterRush, WordSearch and Boggle get a top banner; every other route sets it to
     * bottom.
     */
    public static void setFlutterBannerPosition(String route){
        boolean showTop = false;
        switch (route){
            case "LetterRush":
            case "WordSearch":
            case "Boggle":
                showTop = true;
                break;
            default:
                break;
        }

        CalraTro.setFlutterBannerPositionTop(showTop);
    }

    public static void playGame(String route, String data) {
        Log.d("WordConnectAssocaitons", "PSMiniGames -> control reached on Native side and calling playGame " + route + data);
        JSONObject respHash = new JSONObject();
        // LetterHunt gets data raw as "info". Other routes expect
        // currentTickets:endTimeStamp:miniEventID:puzzleTheme, e.g. "3:86400:ev7:animals".
        // Integer.parseInt rejects values outside the int range.
        String[] playGameObj = data.split(":");
        try {
            respHash.put("route", route);
            respHash.put("action", "open");
            if(route.equals("LetterHunt")){
                respHash.put("info", data);
            } else {
                respHash.put("currentTickets", Integer.parseInt(playGameObj[0]));
                respHash.put("endTimeStamp", Integer.parseInt(playGameObj[1]));
                respHash.put("miniEventID", playGameObj[2]);
                respHash.put("puzzleTheme", playGameObj[3]);
            }

        } catch (Exception ex) {
            Log.d("WordConnectAssocaitons",
                    "PSMiniGames -> control reached on Native side and calling playGame catch");
        }
        // The banner position is set before the open message goes out through the four-argument
        // overload.
        setFlutterBannerPosition(route);
        CalraTro.sendDataToFlutterModule(respHash.toString(), true,false, false);
    }
}
