/*
 * Routes Flutter method-channel calls, each a method name plus one comma-separated argument
 * string, to static handlers that run an install flow for other packages. The handlers queue popup
 * views, start installs, redirect blacklisted packages and report install progress. Shared static
 * state holds the pending package set, a package-to-label blacklist, the last progress phase per
 * package, and popup readiness. A popup view requested before initStatus reports 1 is held and
 * sent once readiness arrives. updateInstallState feeds progress to the popup, drops finished
 * packages from the pending set, and each change to that set is pushed to JS as a ":"-joined list.
 */
package app.lanvitec;

import analytics2.IgniteInstaller;
import analytics2.NativeBridge;
import app.notif.GameBridge;

import calratro.CalraTro;
import calratro.PopupBridge;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class XpromoChannelHandler {

    /**
     * Comma-joined by setAvailablePackages and returned as it is for "packagesAvailable".
     */
    public static String availablePackages = "";

    public static boolean igniteConnectionStatus;

    /**
     * Holds at most one view request made before popupReady. Further requests while not ready are
     * dropped, and the held one is cleared after it is flushed.
     */
    public static JSONObject pendingPopupParams;

    /**
     * Package names whose install was started and not yet reported as state 2 or 3. Its size and
     * contents decide the queue messages and the flow-type fallback in startInstall.
     */
    public static Set pendingInstalls = new HashSet();
    /**
     * Maps a package name to the label appended to the gp_installed_ and gp_fallback_ event names.
     * updateBlacklistedPackages replaces the whole map.
     */
    public static Map blacklistedPackages = new HashMap();

    /**
     * Only phases 0 and 1 are stored; the entry is removed once the install reaches state 2 or 3.
     */
    public static Map<String,Integer> lastProgressPhases = new HashMap<>();
    public static boolean popupReady = false;

    /**
     * Only status 1 has an effect: it marks the popup ready and flushes the held view once. Other
     * values, including the -1 used for unparsable input, change nothing.
     */
    public static void handleInitStatus(int statusResult) {
        if (statusResult == 1) {
            popupReady =true;
            if (pendingPopupParams != null) {
                queuePopupView(pendingPopupParams);
                pendingPopupParams =null;
            }
        }
    }

    /**
     * Returns true when the package is blacklisted and has been handled. An installed package is
     * launched with the event "gp_installed_<label>"; otherwise the market details URL is opened
     * with "gp_fallback_<label>". For example, label "x" gives "gp_fallback_x". Callers end their
     * flow on true.
     */
    public static boolean redirectBlacklistedPackage(String packageName, String source) {
        if (blacklistedPackages.containsKey(packageName)) {
            if (NativeBridge.isAppInstalled(packageName)) {
                trackStiActions("gp_installed_"+blacklistedPackages.get(packageName), source, "modal", "1", packageName );
                NativeBridge.launchAnotherGame(packageName);
            } else {
                trackStiActions("gp_fallback_"+blacklistedPackages.get(packageName), source, "modal", "1",packageName);
                NativeBridge.openUrl("market://details?id=" + packageName);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true after showing the offline message, and callers stop at that point.
     */
    public static boolean notifyIfOffline() {
        if (!NativeBridge.isOnline()) {
            NativeBridge.showMessage("Looks like you’re not connected to the internet. Please try again when you’re online.");
            return true;
        }
        return false;
    }

    public static void cancelTask(String taskId, String packageName) {
        IgniteInstaller.cancelTask(taskId);
    }

    /**
     * Only a singleTap of "1" sends the eligibility request. Its failureAction is enabled, with a
     * failureAcknowledge callback that does not exit and has empty params. Any JSON error is
     * swallowed.
     */
    public static void closeMultiGameModal(String source, String flowType, String singleTap) {
        try {
            if (Objects.equals(singleTap,"1")) {
                JSONObject data = new JSONObject();
                data.put("route", "pspn");
                data.put("controller", "xpromo");
                data.put("action", "isFeatureEligible");
                data.put("feature", "sti_booster");
                data.put("featureResponseCallback", "stiMultiGameXpromoObj.stiBoosterTargetedFeatureRes");

                JSONObject failureAction = new JSONObject();
                failureAction.put("enabled", true);

                JSONObject callbacks = new JSONObject();
                JSONObject failureAcknowledge = new JSONObject();
                failureAcknowledge.put("exit", false);
                failureAcknowledge.put("callback", "stiMultiGameXpromoObj.stiBoosterException");
                failureAcknowledge.put("params", new JSONArray());

                callbacks.put("failureAcknowledge", failureAcknowledge);

                failureAction.put("callbacks", callbacks);
                data.put("failureAction", failureAction);

                CalraTro.sendDataToFlutterModule(data.toString(), false, true);
            }
        } catch (Exception e) {
        }
    }

    public static void queuePopupView(JSONObject viewData) {
        try {
            // Until the popup is ready, only the first request is kept and later ones return
            // without being queued. Once ready, the view is wrapped under viewParams and sent to
            // the popup module.
            if(!popupReady) {
                if (pendingPopupParams == null) {
                    pendingPopupParams = viewData;
                }
                return;
            }
            JSONObject data = new JSONObject();
            data.put("route", "pspn");
            data.put("controller", "dtignite");
            data.put("action", "view");
            data.put("viewParams", viewData);
            PopupBridge.sendDataToPopupModule(data.toString(), false, true);
        } catch (Exception e) {
        }
    }

    public static String getAvailablePackages() {
        return availablePackages;
    }

    public static boolean getIgniteConnectionStatus() {
        return igniteConnectionStatus;
    }

    public static Integer getLastProgressPhase(String packageName) {
        // Returns -1 when no phase has been recorded; otherwise the value is 0 or 1.
        if(lastProgressPhases.containsKey(packageName)) {
            return lastProgressPhases.get(packageName);
        }
        return -1;
    }

    public static void handleDartCall(MethodCall methodCall, MethodChannel.Result result) {
        String method = methodCall.argument("method");
        String args = methodCall.argument("args");
        // The -1 limit keeps empty trailing fields, so "a,,b," splits into four entries, and a
        // null args string would throw here.
        String[] arguments = args.split(",", -1);
        switch (method) {
            case "packagesAvailable":
                result.success(getAvailablePackages());
                break;
            case "initModalView":
                initModalView(arguments[0]);
                result.success(null);
                break;
            case "startInstall":
                if (arguments.length>=8) {
                    boolean fromModal = false;
                    boolean singleTap = true;
                    int duration = 0;
                    int flowType = 0;
                    String additionalPackages = "";
                    String additionalRewards = "";
                    try {
                        // parseBoolean never throws and reads any text other than "true" (ignoring
                        // case) as false.
                        fromModal = Boolean.parseBoolean(arguments[3]);
                        singleTap = Boolean.parseBoolean(arguments[4]);
                        // Parsing runs in order inside one try, so a failure keeps the fields
                        // already parsed and the defaults for the rest. For example, with exactly
                        // eight arguments, reading index 8 throws and additionalRewards stays
                        // empty.
                        duration = Integer.parseInt(arguments[5]);
                        flowType = Integer.parseInt(arguments[6]);
                        additionalPackages = arguments[7];
                        additionalRewards = arguments[8];
                    } catch (Exception e) {}
                    startInstall(arguments[0], arguments[1], arguments[2], additionalPackages, additionalRewards,fromModal, singleTap, duration, flowType);
                }
               // Replies true even when too few arguments were given and nothing was started.
               result.success(true);
                break;
            case "cancelTask":
                if (arguments.length>=2) {
                    cancelTask(arguments[0], arguments[1]);
                }
                result.success(true);
                break;
            case "multiGameModalViewSuccess":
                if (arguments.length>=3) {
                     multiGameModalViewSuccess(arguments[0], arguments[1], arguments[2]);
                }
                result.success(null);
                break;
            case "closeMultiGameModal":
                if (arguments.length>=3) {
                    closeMultiGameModal(arguments[0], arguments[1], arguments[2]);
                }
                result.success(null);
                break;
            case "connectionStatus":
                result.success(getIgniteConnectionStatus());
                break;
            case "initStatus":
                if (arguments.length>=1) {
                    int statusResult = -1;
                    try {
                        // Unparsable input leaves -1, which handleInitStatus ignores.
                        statusResult = Integer.parseInt(arguments[0]);
                    } catch (Exception e) {}
                    handleInitStatus(statusResult);
                }
                result.success(null);
                break;
            case "updateBlacklist":
                // Gets the whole args string, because the blacklist has its own comma and colon
                // format.
                updateBlacklistedPackages(args);
                result.success(null);
                break;
            case "startAdditionalDownload":
                if (arguments.length>=4) {
                    startAdditionalDownload(arguments[0],arguments[1], arguments[2], arguments[3]);
                }
                result.success(null);
                break;

        }
    }


    public static void initModalView(String source) {
        // The popup engine is initialized before the init message is sent to it. The message
        // carries isTablet, the source as env and a fixed gameId.
        PopupBridge.initializePopupEngine();
        try {
            JSONObject data = new JSONObject();
            data.put("route", "pspn");
            data.put("controller", "dtignite");
            data.put("action", "init");
            JSONObject initParams = new JSONObject();
            initParams.put("isTablet", NativeBridge.isTablet());
            initParams.put("env", source);
            initParams.put("gameId", 42);
            data.put("initParams", initParams);
            PopupBridge.sendDataToPopupModule(data.toString(), false, true);
        } catch (Exception e) {
        }
    }

    public static void multiGameModalViewSuccess(String sessionId, String paramsString, String singleTap) {
        try {
            // Sends only when singleTap is "1". The flowType inside additionalInfo is that
            // singleTap string.
            if(singleTap.equals("1")) {
                JSONObject socketData = new JSONObject();
                socketData.put("route", "pspn");
                socketData.put("controller", "xpromo");
                socketData.put("action", "featureViewSuccess");
                socketData.put("feature", "sti_booster");
                socketData.put("source", sessionId);
                JSONObject info = new JSONObject();
                info.put("flowType", singleTap);
                socketData.put("additionalInfo", info);
                CalraTro.sendDataToFlutterModule(socketData.toString(), false, true);
            }
        } catch (Exception e) {
        }
    }

    public static void setAvailablePackages(List<String> packages) {
        // For example, ["a","b"] becomes "a,b", and an empty list gives "".
        availablePackages = String.join(",", packages);
    }

    public static void setIgniteConnectionStatus(boolean value) {
        igniteConnectionStatus = value;
    }

    /**
     * Runs in this order: blacklist redirect, offline check, then an install only if the package
     * is not already pending, then a popup analytics message. A singleTap of "1" also sends a
     * click event to the Flutter module.
     */
    public static void startAdditionalDownload(String packageName, String gameId, String screenTitle, String singleTap) {
        try {
            if (redirectBlacklistedPackage(packageName, gameId)){
                return;
            }
            if (notifyIfOffline()) {
                return;
            }
            if (!pendingInstalls.contains(packageName)) {
                pendingInstalls.add(packageName);
                GameBridge.sendJSCallBack("stiMultiGameXpromoObj.updatePendingInstallations", String.join(":", pendingInstalls));
                IgniteInstaller.attemptInstall(packageName);
            }
            JSONObject analyticsData = new JSONObject();
            analyticsData.put("route", "pspn");
            analyticsData.put("controller", "dtignite");
            analyticsData.put("action", "startAdditionalDownload");
            analyticsData.put("package", packageName);
            PopupBridge.sendDataToPopupModule(analyticsData.toString(), false, true);
            // Reuses the same JSON object, overwriting controller and action. screenTitle must
            // parse as an int reward; if it does not, the exception is swallowed after the popup
            // message has already been sent.
            if (singleTap.equals("1")) {
                analyticsData.put("controller", "xpromo");
                analyticsData.put("action", "onClick");
                analyticsData.put("package", packageName);
                analyticsData.put("feature", "sti_booster");
                analyticsData.put("source", gameId);
                analyticsData.put("reward", Integer.parseInt(screenTitle));
                CalraTro.sendDataToFlutterModule(analyticsData.toString(), false, true);
            }
            return;
        } catch (Exception e) {}
    }

    public static void startInstall(String packageName, String gameId, String screenTitle, String additionalPackages,
                                    String additionalRewards, boolean fromModal, boolean singleTap, int duration, int flowType) {
        // Flow type 1 outside the modal falls back to flow type 0 while another install is active or the package is blacklisted
        if (flowType == 1) {
            if (!fromModal) {

                // Another install counts as active when more than one package is pending, or when
                // exactly one is pending and it is not this package. So pending {p} with
                // packageName p does not trigger the fallback.
                if (pendingInstalls.size() > 1 || (pendingInstalls.size() == 1 && !pendingInstalls.contains(packageName))) {
                    // By argument position, the game id lands in trackStiBoosterActions' eventName
                    // slot.
                    trackStiBoosterActions(gameId, "active-installation","failed", String.valueOf(0),"");
                    flowType = 0;
                    additionalPackages = "";
                    additionalRewards = "";
                } else if (blacklistedPackages.containsKey(packageName)) {
                    trackStiBoosterActions(gameId, "blacklist-pkg","failed", String.valueOf(0), "");
                    flowType = 0;
                    additionalPackages = "";
                    additionalRewards = "";
                }
            }

        }

        // Covers both requested flow type 0 and the fallback above. A blacklisted package is
        // redirected, and the install stops there.
        if (flowType == 0) {
            if(redirectBlacklistedPackage(packageName, gameId) ){
                return;
            }
        }
        // Every flow stops here when offline, but only after any blacklist redirect.
        if (notifyIfOffline()) {
            return;
        }
        if (flowType == 0) {
            // With any install pending, flow type 0 shows a queue message and tracks
            // "download_queue", then carries on without returning.
            if (pendingInstalls.size() > 0) {
                if(pendingInstalls.contains(packageName)) {
                    NativeBridge.showMessage("Download already queued");
                }
                else {
                    NativeBridge.showMessage("Another download in progress");
                }
                trackStiActions("download_queue", gameId, (fromModal)?"modal":"other", (singleTap)?"1":"2", packageName);
            }
        }
        // The install starts only for a package not already pending and only when fromModal or
        // singleTap is set. The popup view below is queued in either case.
        if (!pendingInstalls.contains(packageName) && (fromModal || singleTap)) {
            pendingInstalls.add(packageName);
            GameBridge.sendJSCallBack("stiMultiGameXpromoObj.updatePendingInstallations", String.join(":", pendingInstalls));
            IgniteInstaller.attemptInstall(packageName);
        }
        try {
            JSONObject installParams = new JSONObject();
            installParams.put("packageName", packageName);
            installParams.put("source", gameId);
            // A non-numeric screenTitle throws here and is swallowed, so no popup view is queued
            // even though the install above may already have started.
            installParams.put("reward", Integer.parseInt(screenTitle));
            installParams.put("fromModal", fromModal);
            installParams.put("singleTap", singleTap);
            installParams.put("duration", duration);
            installParams.put("flowType", flowType);
            installParams.put("additionalPackages", additionalPackages);
            installParams.put("additionalRewards", additionalRewards);
            queuePopupView(installParams);
        } catch (Exception e) { }
    }

    public static void trackStiActions(String eventName, String sessionId, String type, String tapType, String packageName) {
        // Event name, session, type, tap type and package fill the positions after the fixed
        // "Xpromo" and "sti_v2", and two empty strings pad the end.
        GameBridge.trackCounter("Xpromo", "sti_v2", eventName, sessionId, type, tapType, packageName, "", "");
    }

    public static void trackStiBoosterActions(String eventName, String source, String guid, String timeSpent, String details) {
        // "sti_booster" is fixed in the fourth position, between source and guid.
        GameBridge.trackCounter("Xpromo", eventName, source, "sti_booster", guid, timeSpent, details, "", "");
    }

    public static void updateBlacklistedPackages(String packages) {
        // An empty string keeps the current blacklist. Otherwise it is rebuilt from
        // "package:label" items, and only items with exactly two fields are kept, so "a.b:x,c.d"
        // blacklists only a.b.
        if(!packages.equals("")) {
            blacklistedPackages = new HashMap();
            String[] packageList = packages.split(",", -1);
            for (String packageInfo: packageList) {
                String[] packageDetails = packageInfo.split(":", -1);
                if (packageDetails.length == 2) {
                    blacklistedPackages.put(packageDetails[0], packageDetails[1]);
                }
            }
            // JS receives the key set's toString, for example "[a.b]".
            GameBridge.sendJSCallBack("stiMultiGameXpromoObj.updateBlackListedGames", blacklistedPackages.keySet().toString());
        }
    }

    /**
     * Forwards the task's phase and progress to the popup first. Its exceptions are swallowed, so
     * the bookkeeping below runs either way.
     */
    public static void updateInstallState(String taskId, String packageName, int state, int progress) {
        try {
            JSONObject data = new JSONObject();
            data.put("taskId", taskId);
            data.put("packageName", packageName);
            data.put("phase", state);
            data.put("progress", progress);
            JSONObject stateInfo = new JSONObject();
            stateInfo.put("route", "pspn");
            stateInfo.put("controller", "dtignite");
            stateInfo.put("action", "update");
            stateInfo.put("stateInfo", data);
            PopupBridge.sendDataToPopupModule(stateInfo.toString(), false, true );
        } catch (Exception e) {}
        // Phases 0 and 1 are remembered as the last phase for the package.
        if(state == 0 || state == 1) {
            lastProgressPhases.put(packageName, state);
        }
        // States 2 and 3 end the install: the package leaves the pending set and the phase map,
        // and JS gets the new pending list. Other states are only forwarded to the popup.
        if(state == 2 || state == 3) {
            pendingInstalls.remove(packageName);
            GameBridge.sendJSCallBack("stiMultiGameXpromoObj.updatePendingInstallations", String.join(":", pendingInstalls));
            lastProgressPhases.remove(packageName);
        }
    }
}
