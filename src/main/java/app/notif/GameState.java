/*
 * Holds player data read from a JSON file as one lazily created singleton used by the notification
 * and tracking code. A context must be set before get, which creates the instance on first use and
 * re-reads the file on every call. load copies only eight keys into fields; a key missing from the
 * file leaves its field as it was, and the other fields keep their declared defaults unless
 * assigned through the public fields. A missing file marks the process as a first launch, which
 * init uses to send a first-launch tracking counter.
 */
package app.notif;

import analytics2.NativeBridge;
import analytics2.ServerRequest;
import analytics2.TrackingManager;

import android.content.Context;
import android.util.Log;

import in.mellavo.wordtrip.association.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONObject;

public class GameState {

    /**
     * These five fields plus gameEnv, userEmail and isPayer are the only ones load fills, from
     * keys ll, cl, pi, sid, tr, gameEnv, userEmail and isPayer.
     */
    public int lastLogin = 0;
    public int consecutiveLogins = 0;
    public String psId = "";
    public String syncId = "";
    public String trackingRefId = "";

    public String gameEnv = "";
    public int nextDailyRewardDay = 0;
    public long nextDailyRewardTimestamp = 0;
    public boolean milestoneRewardDay = false;
    public boolean shouldShowDailyQuestNotif = false;
    public boolean isInNotifOptsV2 = false;


    public String aapsevBnValue = "";
    public String aapsevItValue = "";
    public String aapsevRvValue = "";

    public int dcStreak = 0;
    public int dcShieldDay = 0;
    public boolean validDCStreakV2Exp = false;
    public long riverRaceNotifTimeStamp = 0;
    public long riverRaceEndTime = 0;
    public long d0NotifTimeStamp = 0;
    public int cohortOfUser = 0;
    public boolean validAvatarExperiment = false;
    /**
     * Boxed with no initializer, so it is null until assigned; isValidCmpExperiment returns it as
     * is, and unboxing that null into a boolean throws NullPointerException.
     */
    public Boolean validCmpExperiment;


    public int admonBannerLatencyImprovementExperiment = 0;
    public int admonLatencyTrackingEnabled = 0;

    public String currentLanguageCode = "";
    /**
     * Created by get on its first successful call and reused afterwards.
     */
    public static GameState instance;
    public static Context appContext = null;
    /**
     * Set to true by load when the data file does not exist and read by init; nothing here sets it
     * back to false.
     */
    public static boolean isFirstLaunch = false;

    public boolean shouldShowDailyChallengeNotifForCUsers = false;
    public boolean shouldShowDailyChallengeNotifForLUsers = false;
    public boolean shouldUseRV2 = false;
    public boolean isInstalledFromDtBuild = false;
    public boolean shouldUseLocalFileForTextNotifConfig = true;
    public String filePathForTextNotifConfig = "";
    public int textNotifVariant = 0;
    public int memoryTrackingSwitch = 0;
    public int soundTrackingSwitch = 0;
    public int admonVelnoRioInit = 0;
    public String admonVar1Value = "";
    public String admonVar2Value = "";
    public int calendarDayNum = 0;
    public int puzzlesCompleted;
    public int totalPuzzles;
    public boolean isDailyQuestCompleted = false;
    public boolean isPayer = false;
    public boolean isDailyDashRunning = false;
    public int dailyDashRemLevel = 0;
    /**
     * The -1 defaults fall below the > 1 and > 0 checks the notification conditions apply to
     * doubleDCPartIndex and avatarsRemainingZwheels, so those conditions fail until a real value
     * is assigned.
     */
    public int doubleDCPartIndex = -1;
    public int avatarsRemainingZwheels = -1;
    public int wisdomRemainingTokens = -1;
    public int riverRaceRemainingTokens = -1;
    public boolean isInWisdomTournamentVariant = false;
    public boolean isWisdomTournamentStartNotifEligible = false;
    public boolean isWisdomTournamentStartedForUser = false;
    public long wisdomTournamentEndTime = 0;
    public int bonusCounterA = 0;
    public int bonusCounterB = 0;
    public int bonusCounterC = 0;

    public int notifRandomMinute = 0;

    public String userEmail = "";
    /**
     * Consulted first by getRawRuntime and getChosenVariant before their fixed fallbacks; load
     * does not fill them.
     */
    public HashMap<String, String> rawRuntimeMap = new HashMap<>();
    public HashMap<String, Integer> experimentMap = new HashMap<>();

    public GameState(){

    }

    public static boolean isContextSet(){
        return appContext != null;
    }

    public static void setContext(Context context){
        appContext = context;
    }

    /**
     * Throws when no context is set. Otherwise it reloads from disk on each call, so a field the
     * file supplies is overwritten while a field assigned only in memory keeps its value.
     */
    public static GameState get() throws Exception{
        if(appContext == null)
            throw new Exception("game: context must be initialized before asking for game object.");

        if(instance == null){
            instance = new GameState();
        }
        instance.load();
        return instance;
    }

    public static void init(MainActivity mainActivity){
        // isFirstLaunch is set by load, so init sends the counter only if get has already run and
        // found no data file.
        if(isFirstLaunch){
            ServerRequest.setContext(mainActivity);
            TrackingManager.trackCounterImmediate("first_launch","start", "", "","" + NativeBridge.getCurrentTimestamp(),
                    NativeBridge.getOsVersion(),"", "", "");
        }
    }

    public void load(){
        // Reads ta_native_data.json from the path NotifAlarms builds and turns the stream into
        // text with convertStreamToString.
        File file = new File(NotifAlarms.getFlutterFilePath("ta_native_data.json"));
        try{
            FileInputStream fis = new FileInputStream(file);
            String jsonString = NotifAlarms.convertStreamToString(fis);
            // An empty file leaves every field unchanged and only logs.
            if(!jsonString.isEmpty()){
                JSONObject jobj = new JSONObject(jsonString);
                // Each key is optional; a value that cannot be converted throws JSONException,
                // which ends the load at that key with the earlier keys already applied.
                if(jobj.has("ll"))
                    lastLogin = jobj.getInt("ll");
                if(jobj.has("cl"))
                    consecutiveLogins = jobj.getInt("cl");
                if(jobj.has("pi"))
                    psId = jobj.getString("pi");
                if(jobj.has("sid"))
                    syncId = jobj.getString("sid");
                if(jobj.has("tr"))
                    trackingRefId = jobj.getString("tr");
                if(jobj.has("gameEnv"))
                    gameEnv = jobj.getString("gameEnv");
                if(jobj.has("userEmail")) {
                    userEmail = jobj.getString("userEmail");
                }
                if(jobj.has("isPayer"))
                    isPayer = jobj.getBoolean("isPayer");
                Log.d("WordConnectAssocaitons", "game: jsonString: "+jsonString);
            }else{
                Log.d("WordConnectAssocaitons", "game: native json is empty ");
            }

        }catch (FileNotFoundException eNF){
            isFirstLaunch = true; // app is running first time. mark this as first launch.
            Log.d("WordConnectAssocaitons", "game: load exception file not found "+eNF.getMessage());
        }
        catch (Exception e){
            Log.d("WordConnectAssocaitons", "game: load exception "+e.getMessage());
        }
    }

    public void setTrackingRefId(String trackingRId){
        this.trackingRefId = trackingRId;
    }

    public int getLastLogin(){
        return lastLogin;
    }

    public int getConsecutiveLogins(){
        return consecutiveLogins;
    }

    public String getPsId(){
        return psId;
    }

    public String getSyncId(){
        return  syncId;
    }

    public String getTrackingRefId(){
        return trackingRefId;
    }

    public String getCurrentLanguageCode(){
        
        // An empty code becomes "en", "id" is returned as "in", and any other code passes through
        // unchanged, e.g. "fr" stays "fr".
        if(currentLanguageCode.isEmpty()){
            return "en";
        }else if(currentLanguageCode.equals("id")){
            return "in";
        }else {
            return currentLanguageCode;
        }
        
    }

    public int getNextDailyRewardDay(){
        return nextDailyRewardDay;
    }

    public String getGameEnv() { return gameEnv; }

    public long getNextDailyRewardTimestamp(){
        return nextDailyRewardTimestamp;
    }

    public boolean isMilestoneRewardDay() {
        return milestoneRewardDay;
    }


    public boolean isInstalledFromDtBuild() {
        return isInstalledFromDtBuild;
    }

    public int getChosenVariant(String experimentKey){

        int chosenVariant = 0;
        try {
            // Creates the singleton when absent; if no context is set, get throws and the catch
            // returns the default 0.
            if (instance == null) {
                GameState.get();
            }
            // A key in experimentMap wins, and a stored null yields 0; only an absent key reaches
            // the switch, where admon_limited_ad_types_init falls back to admonVelnoRioInit and
            // any other key gives 0.
            if (experimentMap.containsKey(experimentKey)) {
                Integer variant = experimentMap.get(experimentKey);
                if (variant != null) {
                    chosenVariant = variant;
                }
            } else {
                switch (experimentKey) {
                    case "admon_limited_ad_types_init":
                        chosenVariant = admonVelnoRioInit;
                        break;
                }
            }
        }catch (Exception ex){
            Log.d("WordConnectAssocaitons", "");
        }
        return chosenVariant;
    }

    public String getRawRuntime(String experimentKey){
        String rawRuntime = null;
        try {
            if (instance == null) {
                GameState.get();
            }
            // A key in rawRuntimeMap wins even when its value is null; an absent key falls back to
            // one of five fixed fields, and any other key returns null.
            if (rawRuntimeMap.containsKey(experimentKey)){
                rawRuntime = rawRuntimeMap.get(experimentKey);
            } else {
                switch (experimentKey) {
                    case "aapsev_bn":
                        return aapsevBnValue;
                    case "aapsev_it":
                        return aapsevItValue;
                    case "aapsev_rv":
                        return aapsevRvValue;
                    case "admon_limited_ad_types_init_var1":
                        return admonVar1Value;
                    case "admon_limited_ad_types_init_var2":
                        return admonVar2Value;
                }
            }
        }catch(Exception ex){
            Log.d("WordConnectAssocaitons", "");
        }
        return rawRuntime;
    }


    public int getCalendarDayNum() {
        return calendarDayNum;
    }

    public long getD0NotifTimeStamp() { return d0NotifTimeStamp; }

    public long getRiverRaceNotifTimeStamp(){
        return riverRaceNotifTimeStamp;
    }

    public long getRiverRaceEndTime(){
        return riverRaceEndTime;
    }

    public int getCohortOfUser(){
        return cohortOfUser;
    }

    public boolean isValidAvatarExperiment(){
        return validAvatarExperiment;
    }

    public boolean isValidDCStreakV2Exp(){
        return validDCStreakV2Exp;
    }

    public int getDCStreak(){
        return dcStreak;
    }

    public int getDCShieldDay(){
        return dcShieldDay;
    }

    public int getAdmonBannerLatencyImprovementExperiment() { return admonBannerLatencyImprovementExperiment; }

    public int getAdmonLatencyTrackingEnabled() { return admonLatencyTrackingEnabled; }

    public int getSoundTrackingSwitch() {
        return soundTrackingSwitch;
    }

    public int getMemoryTrackingSwitch() {
        return memoryTrackingSwitch;
    }

    public boolean shouldShowDailyQuestNotif(){return shouldShowDailyQuestNotif;}

    public boolean shouldShowDailyChallengeNotifForCUsers(){ return shouldShowDailyChallengeNotifForCUsers;}

    public boolean shouldShowDailyChallengeNotifForLUsers(){ return shouldShowDailyChallengeNotifForLUsers;}

    public boolean isDailyQuestCompleted() { return isDailyQuestCompleted; }

    public boolean getIsPayer() { return isPayer; }

    public boolean shouldUseRV2(){ return shouldUseRV2;}

    public int getPuzzlesCompleted(){ return puzzlesCompleted; }

    public int getTotalPuzzles(){ return totalPuzzles; }

    public boolean shouldUseLocalFileForTextNotifConfig(){ return shouldUseLocalFileForTextNotifConfig;}

    public String getFilePathForTextNotifConfig(){ return filePathForTextNotifConfig;}

    public int getTextNotifVariant(){ return textNotifVariant;}

    public boolean isDailyDashRunning() { return isDailyDashRunning; }

    public int getDailyDashRemLevel() { return dailyDashRemLevel; }

    public int getDoubleDCPartIndex() { return doubleDCPartIndex; }

    public int getAvatarsRemainingZwheels(){return avatarsRemainingZwheels;}

    public String getUserEmail() {return userEmail;}

    public int getWisdomRemainingTokens(){return wisdomRemainingTokens;}

    public long getWisdomTournamentEndTime(){return wisdomTournamentEndTime;}

    public boolean isInWisdomTournamentVariant() {return isInWisdomTournamentVariant;}

    public boolean isWisdomTournamentStartedForUser() {return isWisdomTournamentStartedForUser;}

    public boolean isWisdomTournamentStartNotifEligible() {return isWisdomTournamentStartNotifEligible;}

    public int getRiverRaceRemainingTokens(){return riverRaceRemainingTokens;}

    public int getNotifRandomMinute() {return notifRandomMinute;}

    public HashMap<String, Integer> getExperimentMap() {return experimentMap;}

    public Boolean isValidCmpExperiment() {return validCmpExperiment;}

    public boolean getIsInNotifOptsV2() {return isInNotifOptsV2;}

}
