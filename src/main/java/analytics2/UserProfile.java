/*
 * Holds one user's identity and profile fields, parsed from a JSON blob that FlutterGameBridge
 * local storage returns. get() creates the singleton on first use and reloads storage on every
 * call, and the id getters reload again whenever their field is empty. Missing optional ids fall
 * back to psId (read from key "refId"), so tracking, sync and cross-promo ids are never left blank
 * after a successful load. Profile choices such as name, email, country, age range and privacy
 * acceptance are not kept here beyond memory; they are sent to Flutter as JSON callbacks.
 * getBaseMap flattens the loaded fields into a string map for requests and requires get() to have
 * run first.
 */
package analytics2;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

import app.notif.FlutterGameBridge;
import calratro.CalraTro;

public class UserProfile
{
    /**
     * Set to true only when storage returns null; TrackingManager.gameLoadTracking reads it to
     * decide whether to send first_launch.
     */
    public static boolean firstRun = false;
    public static Context context = null;
    public static UserProfile instance = null;
    public String psId = "";
    public String syncId = "";
    public String name = "";
    public String email = "";
    public String gender = "";
    public String fbid = "";
    public String curDevice = "";
    public String deviceId = "";
    public String deviceHash = "";
    public String infoHash = "";
    public String gameUserInfoHash = "";
    public String xpromoHash = "";
    public String created = "";
    public String chosenName = "";
    public String chosenEmail = "";
    public String xpromoId = "";
    public String isPayer = "0";
    public String trackingRefId = "";
    public String gpsId = "";

    /**
     * The token is built as the ref id, the price and the current timestamp joined by "_"; with no
     * instance, price 99 and time T, the result is "unknown_99_T".
     */
    public static String getPurchaseToken(int price)
    {
        String purchaseToken = "unknown";

        if(UserProfile.instance != null)
        {
            purchaseToken = UserProfile.instance.getRefId();
        }

        purchaseToken = purchaseToken + "_" + price + "_" + NativeBridge.getCurrentTimestamp();

        return(purchaseToken);
    }

    public static boolean isContextSet()
    {
        boolean bContextSet = false;

        if(context != null)
        {
            bContextSet = true;
        }

        return(bContextSet);
    }

    public static void setContext(Context c)
    {
        context = c;
    }

    /**
     * Throws if the context has not been set. Unlike TrackingManager.get(), it reloads from
     * storage on every call, so returned fields reflect the latest stored data.
     */
    public static UserProfile get() throws Exception
    {
        if(context == null)
        {
            throw(new Exception("User context must be initialized before asking for user object."));
        }

        if(instance == null)
        {
            instance = new UserProfile();
        }

        instance.loadFromStorage();

        return(instance);
    }

    public String getPsId()
    {
        if(this.psId == null || this.psId.equals(""))
        {
            loadFromStorage();
        }

        return(this.psId);
    }

    /**
     * Returns syncId, not psId, so the value matches getSyncId.
     */
    public String getRefId()
    {
        if(this.syncId == null || this.syncId.equals(""))
        {
            loadFromStorage();
        }

        return(this.syncId);
    }

    public String getSyncId()
    {
        if(this.syncId == null || this.syncId.equals(""))
        {
            loadFromStorage();
        }

        return(this.syncId);
    }

    public String getTrackingRefId()
    {
        if ((this.trackingRefId == null) || this.trackingRefId.equals(""))
        {
            loadFromStorage();
        }

        return (this.trackingRefId);
    }

    public String getXpromoId()
    {
        if(this.xpromoId == null || this.xpromoId.equals(""))
        {
            loadFromStorage();
        }

        return(this.xpromoId);
    }

    public String getIsPayer()
    {
        return(this.isPayer);
    }

    /**
     * The keys refId, name, email, gender, fbid, curDevice, deviceHash, infoHash and created are
     * required; getString throws on the first one missing. In that case, fields assigned before
     * that point keep their new values, later ones keep their old values, and the method returns
     * false.
     */
    public final boolean loadFromStorage()
    {
        boolean success = false;

        try
        {
            String userInfoJson = FlutterGameBridge.loadFromLocalStorage("");

            // firstRun is set here, but parsing still continues; any exception it raises is caught
            // below, and the method returns false.
            if(userInfoJson == null)
            {
                UserProfile.firstRun = true;
            }

            JSONObject userInfoObject = new JSONObject(userInfoJson);

            psId = userInfoObject.getString("refId");
            name = userInfoObject.getString("name");
            email = userInfoObject.getString("email");
            gender = userInfoObject.getString("gender");
            fbid = userInfoObject.getString("fbid");
            curDevice = userInfoObject.getString("curDevice");

            if(userInfoObject.has("deviceId"))
            {
                deviceId = userInfoObject.getString("deviceId");
            }

            deviceHash = userInfoObject.getString("deviceHash");
            infoHash = userInfoObject.getString("infoHash");
            created = userInfoObject.getString("created");

            if(userInfoObject.has("gi"))
            {
                gameUserInfoHash = userInfoObject.getString("gi");
            }

            if(userInfoObject.has("xh"))
            {
                xpromoHash = userInfoObject.getString("xh");
            }

            // trackingRefId must be set before the gpsId fallback below, which copies it; when
            // neither key exists, gpsId ends up equal to psId.
            if(userInfoObject.has("trackingRefId"))
            {
                trackingRefId = userInfoObject.getString("trackingRefId");
            }
            else
            {
                trackingRefId = psId;
            }

            if(userInfoObject.has("chosenName"))
            {
                chosenName = userInfoObject.getString("chosenName");
            }

            if(userInfoObject.has("chosenEmail"))
            {
                chosenEmail = userInfoObject.getString("chosenEmail");
            }

            if(userInfoObject.has("isPayer"))
            {
                isPayer = userInfoObject.getString("isPayer");
            }

            // When "syncId" is absent, it falls back to psId, which is why getRefId and getSyncId
            // return psId for older stored data.
            if(userInfoObject.has("syncId"))
            {
                syncId = userInfoObject.getString("syncId");
            }
            else
            {
                syncId = psId;
            }

            if(userInfoObject.has("xpromoId"))
            {
                xpromoId = userInfoObject.getString("xpromoId");
            }
            else
            {
                xpromoId = psId;
            }

            if(userInfoObject.has("gpsid"))
            {
                gpsId = userInfoObject.getString("gpsid");
            }
            else
            {
                gpsId = trackingRefId;
            }

            success = true;
        }
        catch(Exception e)
        {
            Log.i("WordConnectAssocaitons", "No data for user yet.");
        }

        return(success);
    }

    /**
     * The chosen values change only in memory here; the next loadFromStorage overwrites them if
     * storage holds chosenName or chosenEmail. JSON put errors are swallowed, and the callback is
     * sent regardless.
     */
    public void updateNameEmail(String name, String email)
    {
        chosenName = name;
        chosenEmail = email;

        JSONObject obj = new JSONObject();
        try
        {
            obj.put("cn",chosenName);
            obj.put("ce",chosenEmail);
        }
        catch (Exception e){}

        FlutterGameBridge.sendCallBack("userObj.updateNameEmail", obj.toString());
    }

    public void updateChosenCountry(String country)
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("cc",country);
        }
        catch (Exception e){}

        FlutterGameBridge.sendCallBack("userObj.updateChosenCountry", obj.toString());
    }

    public void updateAgeRange(String ageMin, String ageMax)
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("cmin",ageMin);
            obj.put("cmax",ageMax);
        }
        catch (Exception e){}

        FlutterGameBridge.sendCallBack("userObj.updateAgeRange", obj.toString());
    }

    /**
     * Sends an empty JSON object "{}" as the callback payload.
     */
    public void acceptPrivacyPolicy()
    {
        JSONObject obj = new JSONObject();

        FlutterGameBridge.sendCallBack("userObj.acceptPrivacyPolicy", obj.toString());
    }

    /**
     * Passes the arguments through unchanged, together with two fixed fields, as a "privacy" route
     * message to the Flutter module.
     */
    public static void showPrivacy(String theme, String r, String tr, String cc, String su, String law)
    {
        JSONObject obj = new JSONObject();
        try {

            obj.put("route","privacy");

            obj.put("theme",theme);
            obj.put("r",r);
            obj.put("tr",tr);
            obj.put("g","42");
            obj.put("c","0");
            obj.put("cc",cc);
            obj.put("su",su);
            obj.put("law",law);
        }
        catch (Exception e){}

        CalraTro.sendDataToFlutterModule(obj.toString(),true,true);
    }

    public String getChosenEmail()
    {
        return (this.chosenEmail);
    }

    public String getChosenName()
    {
        return (this.chosenName);
    }

    public String getName()
    {
        return(this.name);
    }

    public String getEmail()
    {
        return(this.email);
    }

    public String getGender()
    {
        return(this.gender);
    }

    public String getFbid()
    {
        return(this.fbid);
    }

    public String getCurDevice()
    {
        return(this.curDevice);
    }

    public String getDeviceId()
    {
        return(this.deviceId);
    }

    public String getDeviceHash()
    {
        return(this.deviceHash);
    }

    public String getInfoHash()
    {
        return(this.infoHash);
    }

    public String getGameUserInfoHash()
    {
        return(this.gameUserInfoHash);
    }

    public String getXpromoHash()
    {
        return(this.xpromoHash);
    }

    public String getCreated()
    {
        return(this.created);
    }

    /**
     * Dereferences UserProfile.instance directly, so calling it before get() has created the
     * instance throws NullPointerException. Each id getter may reload storage if its field is
     * empty.
     */
    public static HashMap<String, String> getBaseMap()
    {
        HashMap<String, String> baseMap = new HashMap<>();

        String fbAccessToken = FacebookManager.getAccessToken();

        baseMap.put("refId", UserProfile.instance.getPsId());
        baseMap.put("syncId", UserProfile.instance.getSyncId());
        baseMap.put("xpromoId", UserProfile.instance.getXpromoId());
        baseMap.put("trackingRefId", UserProfile.instance.getTrackingRefId());
        baseMap.put("name", UserProfile.instance.getName());
        baseMap.put("email", UserProfile.instance.getEmail());
        baseMap.put("gender", UserProfile.instance.getGender());
        baseMap.put("fbid", UserProfile.instance.getFbid());
        baseMap.put("fbAccessToken", fbAccessToken);
        baseMap.put("curDevice", UserProfile.instance.getCurDevice());
        baseMap.put("deviceId", UserProfile.instance.getDeviceId());
        baseMap.put("infoHash", UserProfile.instance.getInfoHash());
        baseMap.put("deviceHash", UserProfile.instance.getDeviceHash());
        baseMap.put("gi", UserProfile.instance.getGameUserInfoHash());
        baseMap.put("xh", UserProfile.instance.getXpromoHash());
        baseMap.put("createdAt", UserProfile.instance.getCreated());

        return(baseMap);
    }


}
