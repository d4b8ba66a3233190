/*
 * Fetches the Play install referrer once per install, parses its utm parameters, and reports the
 * install through AppLog and Analytics counters. startConnection skips all work when the
 * install_referrer preference is set. Otherwise it connects with this object as listener, and a
 * successful setup hands the details to handleReferrer. handleReferrer classifies the run as
 * install or reactivation, may schedule a referral-code check, then schedules a delayed task that
 * sends the counters and finally sets the preference. The static context and syncClient are shared
 * by these steps and their timer tasks.
 */
package analytics2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.notif.GameState;

public class ReferrerTracker implements InstallReferrerStateListener {
    /**
     * Created in startConnection and used in the setup callback; its connection is ended after the
     * referrer is read or the read fails.
     */
    public InstallReferrerClient referrerClient = null;
    /**
     * Set by startConnection. handleReferrer, both timer tasks and getInstallerPackageName read
     * it, so it must be set before any of them runs.
     */
    public static Context context = null;

    public static GameState syncClient = null;

    public static Context getContext() {
        return context;
    }

    public static GameState getSyncClient() {
        return syncClient;
    }

    public static void setSyncClient(GameState clk) {
        syncClient = clk;
    }

    /**
     * Only records a counter: "missing" when the sync id is still empty, "validating" otherwise,
     * with refid in the fifth field.
     */
    public final void validateRefCode(String syncClientID, String refid) {
        if (syncClientID.equals("")) {
            Analytics.trackCounter("install", "code", "missing", "refid", refid, "", "", "0", "");
            return;
        }

        Analytics.trackCounter("install", "code", "validating", "server", refid, "auto", "", "0", "");
        Log.i("WordConnectAssocaitons", "Trying refcode:" + refid);
    }

    /**
     * Static hop used by the delayed referral task in handleReferrer.
     */
    public static void forwardReferralCode(ReferrerTracker rt, String syncClientID, String refid) {
        rt.validateRefCode(syncClientID, refid);
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            // The connection is closed in both the success path and the RemoteException path;
            // other codes only log.
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established.
                try {
                    Log.v("WordConnectAssocaitons", "InstallReferrer connected");
                    handleReferrer(referrerClient.getInstallReferrer());
                    referrerClient.endConnection();
                } catch (RemoteException e) {
                    AppLog.logException(e);
                    referrerClient.endConnection();
                }
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                Log.w("WordConnectAssocaitons", "InstallReferrer not supported");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                Log.w("WordConnectAssocaitons", "Unable to connect to the service");
                break;
            default:
                Log.w("WordConnectAssocaitons", "responseCode not found.");
        }
    }

    /**
     * Returns an empty string when the installer is null or the lookup throws, so callers can pass
     * the result straight into counters.
     */
    static public String getInstallerPackageName() {
        try {
            final PackageManager packageManager = context.getPackageManager();
            String installer = packageManager.getInstallerPackageName(context.getPackageName());
            if (installer != null)
                return installer;
        } catch (Exception e) {
            AppLog.logException(e);
        }

        return "";
    }

    /**
     * The context parameter shadows the static field. Returns true only when the installer is one
     * of the two listed store packages.
     */
    static public boolean verifyInstallerId(Context context) {
        try {
            // A list with valid installers package name
            List<String> validInstallers = new ArrayList<>(
                    Arrays.asList("com.android.vending", "com.google.android.feedback"));

            // The package name of the app that has installed this app
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

            // true if this app has been downloaded from Play Store
            return installer != null && validInstallers.contains(installer);
        } catch (Exception e) {
            AppLog.logException(e);
        }

        return false;
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    public void handleReferrer(ReferrerDetails response) {
        String referrerUrl = response.getInstallReferrer();

        // Joins the click time and install-begin time in seconds, for example 120_180.
        String installClick = response.getReferrerClickTimestampSeconds() + "_"
                + response.getInstallBeginTimestampSeconds();
        String installType = "install";
        String premium_referring_source = "";

        String source = "unknown";
        String network = "";
        String campain = "";
        String adgroup = "";
        String creative = "";

        try {
            AppContext.setContext(context);
            GameState.setContext(context);
            Analytics.setContext(context);

            // Contexts are set before GameState.get and Analytics.get. A failure here is printed,
            // and parsing continues with installType still "install".
            syncClient = GameState.get();
            Analytics.get();

            String demoStrid = syncClient.getSyncId();
            if (!demoStrid.equals("")) { // This player is being reactivated
                installType = "react";
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (referrerUrl != null) {
                // Decoding happens before splitting, so an encoded "&" inside a value also
                // acts as a separator.
                referrerUrl = URLDecoder.decode(referrerUrl, "UTF-8");
                Log.d("WordConnectAssocaitons", "install referrer data: referrer decoded: " + referrerUrl);
                String[] referrers = referrerUrl.split("&");
                HashMap<String, String> map = new HashMap<>();

                for (int i = 0; i < referrers.length; i++) {
                    // A pair without "=" is skipped by the caught exception. A value holding "="
                    // is kept whole, so "a=b=c" stores "b=c".
                    String[] vk = referrers[i].split("=", 2);
                    try {
                        map.put(vk[0], vk[1]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Parameters map to fields as follows: utm_source to source, utm_medium to
                // network, utm_term to campain, utm_content to adgroup, utm_campaign to creative.
                // Absent keys keep their defaults.
                if (map.containsKey("utm_source"))
                    source = map.get("utm_source");

                if (map.containsKey("utm_medium"))
                    network = map.get("utm_medium");

                if (map.containsKey("utm_term"))
                    campain = map.get("utm_term");

                if (map.containsKey("utm_content"))
                    adgroup = map.get("utm_content");

                if (map.containsKey("utm_campaign"))
                    creative = map.get("utm_campaign");

                if (campain == null)
                    campain = "";

                // Example: utm_term=ref&utm_content=ABC sets campain to ref and adgroup to ABC,
                // which schedules validateRefCode with refid ABC. The wait is 10 seconds, or 30
                // when no sync id exists yet. The task reads the sync id again only when it fires.
                if (campain.equals("ref") && adgroup != null && !adgroup.equals("")) {
                    int time_delay = 10000;
                    if (syncClient.getSyncId().equals("")) {
                        time_delay = 30000;
                    }

                    Timer timer = new Timer();
                    String refid = adgroup;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            forwardReferralCode(ReferrerTracker.this, syncClient.getSyncId(), refid);
                        }
                    }, time_delay);
                }

            }
        } catch (UnsupportedEncodingException e) {
            AppLog.logException(e);
            e.printStackTrace();
            return;
        }

        // Track referrer source etc.
        String nonce = "";
        String sn = "";
        String timestring = "";
        String payloadApp = "";

        try {
            // adgroup may itself carry JSON: app and t are read from it, and its source value is a
            // nested JSON string holding data and nonce. For example,
            // {"app":"a","source":"{\"nonce\":\"n\"}"} gives payloadApp a and nonce n. When
            // adgroup is not JSON these values stay empty.
            JSONObject data = new JSONObject(adgroup);
            if (data.has("app")) {
                payloadApp = data.optString("app");
            }

            if (data.has("t")) {
                timestring = data.optString("t");
            }

            if (data.has("source")) {
                String snj = data.optString("source");

                try {
                    JSONObject snData = new JSONObject(snj);
                    if (snData.has("data")) {
                        sn = snData.optString("data");
                    }

                    if (snData.has("nonce")) {
                        nonce = snData.optString("nonce");
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        // Logged at once; the Analytics counters wait for the task below.
        AppLog.install(installType, source, network, campain, adgroup, creative);
        Log.i("WordConnectAssocaitons", "Install info:" + installType + ";" + source + ";" + network + ";" + campain
                + ";" + adgroup + ";" + creative);

        // Final copies let the anonymous TimerTask capture these values.
        final Context ctx = context;
        final String installToTransmit = installType;
        final String sourceToTransmit = source;
        final String networkToTransmit = network;
        final String adgroupToTransmit = adgroup;
        final String creativeToTransmit = creative;
        final String nonceToTransmit = nonce;
        final String snToTransmit = sn;
        final String timestringToTransmit = timestring;
        final String payloadAppToTransmit = payloadApp;

        Timer timer = new Timer();

        // Runs 30 seconds later on the Timer thread and reads GameState again, so a sync id
        // created in the meantime decides between queued and immediate sending.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    syncClient = GameState.get();
                    Analytics.setContext(ctx);
                    Analytics.get();

                    String pkgName = "unknown_dl";
                    // Reports playstore_dl only when verifyInstallerId accepts the installer
                    // package.
                    if (verifyInstallerId(context))
                        pkgName = "playstore_dl";

                    // With no sync id, the three counters go through trackCounter; otherwise
                    // trackCounterImmediate is used. They carry the install data, the parsed
                    // source payload fields, and the runtime installer name.
                    if (syncClient.getSyncId().equals("")) {
                        Analytics.trackCounter(installToTransmit, sourceToTransmit, networkToTransmit, "" + pkgName,
                                adgroupToTransmit, creativeToTransmit, installClick, "0", premium_referring_source);
                        Analytics.trackCounter("fb_amm", sourceToTransmit, creativeToTransmit, snToTransmit,
                                nonceToTransmit, timestringToTransmit, payloadAppToTransmit, "0", "");
                        Analytics.trackCounter("runtime", sourceToTransmit, networkToTransmit, "" + pkgName,
                                getInstallerPackageName(), "", installClick, "0", premium_referring_source);
                    } else {
                        Analytics.trackCounterImmediate(installToTransmit, sourceToTransmit, networkToTransmit,
                                "" + pkgName, adgroupToTransmit, creativeToTransmit, installClick, "0",
                                premium_referring_source);
                        Analytics.trackCounterImmediate("fb_amm", sourceToTransmit, creativeToTransmit, snToTransmit,
                                nonceToTransmit, timestringToTransmit, payloadAppToTransmit, "0", "");

                        Analytics.trackCounterImmediate("runtime", sourceToTransmit, networkToTransmit, "" + pkgName,
                                getInstallerPackageName(), "", installClick, "0", premium_referring_source);
                    }

                    Log.i("WordConnectAssocaitons",
                            "Install - Attempting pending tracking sync:" + syncClient.getSyncId());

                    // The flag is written only after every counter call returns. An exception
                    // earlier skips it, so the next startConnection fetches and reports again.
                    SharedPreferences prefs = context.getSharedPreferences("prefs_misc", Context.MODE_PRIVATE);
                    prefs.edit().putBoolean("install_referrer", true).apply();
                } catch (Exception ex) {
                    AppLog.logException(ex);
                }
            }
        }, 30000);
    }

    /**
     * Stores contx in the static context that every later step uses. A true install_referrer flag
     * ends the call here; otherwise the client connects asynchronously and
     * onInstallReferrerSetupFinished continues.
     */
    public void startConnection(Context contx) {
        this.context = contx;
        SharedPreferences prefs = context.getSharedPreferences("prefs_misc", Context.MODE_PRIVATE);
        boolean referrerFetched = prefs.getBoolean("install_referrer", false);
        if (referrerFetched) {
            Log.d("WordConnectAssocaitons", "install referrer data: details already fetched");
            return;
        }

        try {
            referrerClient = InstallReferrerClient.newBuilder(contx).build();
            referrerClient.startConnection(this);
        } catch (RuntimeException ex) {
            AppLog.logException(ex);
        }
    }

}
