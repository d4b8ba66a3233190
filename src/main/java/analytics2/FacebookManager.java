/*
 * Bridges Flutter method calls to the Facebook SDK for login, token refresh, game requests,
 * sharing and app-event logging, and reports each outcome back to Dart as a JSON message. Static
 * methods lazily obtain the single instance through get(), which needs setActivity to have been
 * called first, because the constructor builds the dialogs and login manager from that activity.
 * The game request dialog, share dialog and login manager all register on one shared
 * CallbackManager, and their results flow through sendCallback tagged with route "facebook". A
 * successful login stores the LoginResult and then fetches /me through onApi with id 8, and that
 * response is what produces the login message for Dart.
 */
package analytics2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.notif.FlutterGameBridge;

public class FacebookManager {
  /**
   * Activity used to build the dialogs and passed to login and the event loggers; if it is unset,
   * get() returns null and creates no instance.
   */
  public static Activity currentActivity;

  /**
   * Set on login success and read by sendLoginCallBack for the token and granted permissions;
   * while it is null, even a SUCCESS status is reported as failure (-1).
   */
  public static LoginResult loginResult;
  /**
   * Shared by the three callbacks registered in initFbSDK, and replaced with a new manager each
   * time initFbSDK runs.
   */
  public static CallbackManager callbackManager;
  public static FacebookManager instance;
  public ShareDialog shareDialog;
  public GameRequestDialog gameRequestDialog;
  public LoginManager loginManager;

  /**
   * Runs the SDK setup so that the dialogs and login manager exist before any static method
   * dereferences them.
   */
  public FacebookManager() {
    initFbSDK();
  }

  public static Activity getActivity() {
    return currentActivity;
  }

  /**
   * Parses name as a JSON object with optional message, to and title keys, and raises
   * JSONException to the caller if it is not valid JSON. The recipient string is passed whole to
   * setTo; the split only feeds the log, so "a,b" logs a count of 2. The outcome arrives later
   * through the game request callback registered in initFbSDK.
   */
  public static void appRequests(String name) throws JSONException {
    if (instance == null) instance = FacebookManager.get();
    JSONObject data = new JSONObject(name);

    GameRequestContent.Builder builder = new GameRequestContent.Builder();
    Analytics.sendReport("Sending FB Game Requests");
    if (data.has("message")) {
      builder.setMessage(data.getString("message"));
    }
    if (data.has("to")) {
      String ids = data.getString("to");
      String[] idsList = ids.split(",");
      builder.setTo(ids);
      Log.d("WordConnectAssocaitons", "to = " + idsList.length + "," + ids);
    }
    if (data.has("title")) {
      builder.setTitle(data.getString("title"));
    }

    instance.gameRequestDialog.show(builder.build());
  }

  public static void setLoginResult(LoginResult result) {
    FacebookManager.loginResult = result;
  }

  /**
   * Creates the instance at most once, and only when an activity has been set; without one it logs
   * and returns null.
   */
  public static FacebookManager get() {
    if (FacebookManager.currentActivity == null) {
      Log.e("WordConnectAssocaitons", "Please set activity b4 init");
      return null;
    }
    if (instance == null) {
      instance = new FacebookManager();
    }
    return instance;
  }

  /**
   * Returns the token string only when a token exists and has not expired, otherwise "". An
   * expired token starts an asynchronous refresh whose result is only logged, so this call still
   * returns "".
   */
  public static String getAccessToken() {
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    String ret = "";
    if (FacebookManager.isFacebookLoggedIn()) {
      if (accessToken.isExpired() == false) {
        ret = accessToken.getToken();
      } else {
        AccessToken.refreshCurrentAccessTokenAsync(
            new AccessToken.AccessTokenRefreshCallback() {
              @Override
              public void OnTokenRefreshFailed(FacebookException accessToken) {
                Log.d("WordConnectAssocaitons", "access token failed to refresh");
              }

              @Override
              public void OnTokenRefreshed(AccessToken accessToken) {
                Log.d("WordConnectAssocaitons", "access token refreshed");
              }
            });
      }
    }
    Log.d("WordConnectAssocaitons/FB", "returning access token");
    return ret;
  }

  public static CallbackManager getCallbackManager() {
    return FacebookManager.callbackManager;
  }

  public static void getInvitableFriends() {}

  /**
   * Requests up to 200 friends with 200x200 pictures; id 1 routes the response to
   * FriendsCache.updatePlayingFriends and saves it as friendsData1.json.
   */
  public static void getPlayingFriends() {
    JSONObject params = new JSONObject();
    try {
      params.put("fields", "name,picture.width(200).height(200)");
      params.put("limit", 200);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    FacebookManager.onApi("/me/friends", "GET", params.toString(), 1);
  }

  /**
   * With no current token, getUserId is called on null and throws; the exception is logged and ""
   * is returned.
   */
  public static String getUserID() {
    String id = "";
    try {
      id = AccessToken.getCurrentAccessToken().getUserId();
    } catch (Exception e) {
      Analytics.logException(e);
    }
    return id;
  }

  /**
   * Id 8 sends the response to sendLoginCallBack instead of a file, which makes this the second
   * step of a login.
   */
  public static void getUserInformation() {
    JSONObject params = new JSONObject();
    try {
      params.put("fields", "id,name,email,gender,token_for_business");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    FacebookManager.onApi("/me", "GET", params.toString(), 8);
  }

  /**
   * Dispatches on the "a" argument. Handled actions return true, except isLoggedIn, which returns
   * the login state; unknown actions fall through and return false.
   */
  public static boolean handleDartCall(MethodCall call) {
    boolean returnBool = false;
    String action = call.argument("a");
    Log.i("WordConnectAssocaitons", "chat: handle Dart Call - action:" + action);
    switch (action) {
      case "facebookRevenueEvent":
        triggerFacebookRevenueEvent(call.argument("rev"));
        return true;
      case "facebookEvent":
        triggerFacebookEvent(call.argument("eventName"));
        return true;
      case "facebookIaa":
        // Read as a Double; a missing value arrives as null and is ignored by
        // triggerFacebookIaaEvent.
        Double value = call.argument("revenue");
        triggerFacebookIaaEvent(value);
        return true;
      case "isLoggedIn":
        return FacebookManager.isFacebookLoggedIn();
      case "login":
        FacebookManager.login(call.argument("p"));
        return true;
      case "logout":
        FacebookManager.logout();
        return true;
      case "refreshToken":
        refreshAccessToken();
        return true;
    }

    return returnBool;
  }

  /**
   * True whenever any current token exists, even an expired one, which is why the token methods
   * check isExpired separately.
   */
  public static boolean isFacebookLoggedIn() {
    boolean returnBool = false;
    try {
      if (AccessToken.getCurrentAccessToken() != null) returnBool = true;
    } catch (Exception e) {
      Analytics.logException(e);
    }
    return returnBool;
  }

  /**
   * data is a comma-separated list of permission names. If the string contains publish_actions
   * anywhere, the whole list is requested as publish permissions, otherwise as read permissions;
   * for example "email,public_profile" is a read request. The result arrives through the login
   * callback in initFbSDK.
   */
  public static void login(String data) {
    Log.d("WordConnectAssocaitons/FB", "login attempt");
    if (instance == null) instance = FacebookManager.get();
    Analytics.sendReport("Attempting FB Login");
    String[] splitted = data.split(",");
    if (data.contains("publish_actions")) {
      instance.loginManager.logInWithPublishPermissions(
          FacebookManager.currentActivity, Arrays.asList(splitted));
    } else {
      instance.loginManager.logInWithReadPermissions(
          FacebookManager.currentActivity, Arrays.asList(splitted));
    }
  }

  /**
   * Failures while logging out are logged and reported to analytics, not rethrown.
   */
  public static void logout() {
    if (instance == null) instance = FacebookManager.get();
    try {
      instance.loginManager.logOut();
    } catch (Exception e) {
      Log.e("WordConnectAssocaitons", "Logging out had exception");
      e.printStackTrace();
      Analytics.logException(e);
    }
  }

  /**
   * Sends a Graph request built from data, a JSON object whose values become string parameters. It
   * returns without a request when there is no token or data is not valid JSON. method maps GET,
   * POST and DELETE, and null or any other value stays GET. apiId chooses how the response is
   * handled and names the cache file.
   */
  public static void onApi(String path, String method, String data, final int apiId) {
    try {
      Analytics.sendReport("Getting FB Request " + path);
      AccessToken accessToken = AccessToken.getCurrentAccessToken();
      // For example, apiId 1 gives friendsData1.json.
      String fileName = "friendsData" + apiId + ".json";
      if (accessToken == null) {
        Log.i("WordConnectAssocaitons", "DEBUG:: Not making api call as access token is null");
        return;
      }
      HttpMethod httpMethod = HttpMethod.GET;

      if (method != null) {

        switch (method) {
          case "GET":
            httpMethod = HttpMethod.GET;
            break;
          case "POST":
            httpMethod = HttpMethod.POST;
            break;
          case "DELETE":
            httpMethod = HttpMethod.DELETE;
            break;
        }
      }

      JSONObject paramsJSON = null;
      Bundle params = new Bundle();
      try {
        paramsJSON = new JSONObject(data);
      } catch (JSONException e) {
        Log.e("WordConnectAssocaitons", "Json exception while parsing in onApi:" + data);
        return;
      }

      Iterator<?> keys = paramsJSON.keys();

      while (keys.hasNext()) {
        // Each value is stored in its string form, so a numeric limit of 200 becomes "200".
        String key = (String) keys.next();
        String value;
        try {

          value = paramsJSON.getString(key);
          params.putString(key, value);

        } catch (JSONException e) {
          Analytics.logException(e);
        }
      }
      if (path.contains("/me")) {}
      new GraphRequest(
              accessToken,
              path,
              params,
              httpMethod,
              new GraphRequest.Callback() {

                @Override
                public void onCompleted(GraphResponse response) {
                  // The response is handled on the UI thread of the current activity.
                  getActivity()
                      .runOnUiThread(
                          new Runnable() {

                            @Override
                            public void run() {
                              /* handle the result */

                              final JSONObject obj = response.getJSONObject();
                              // When the body is not a JSON object, only id 8 reports anything: a
                              // login failure. Other ids send nothing.
                              if (obj == null) {
                                if (apiId == 8) {
                                  sendLoginCallBack(CallbackStatus.ERROR, null);
                                }
                                return;
                              }

                              try {
                                // The tags are added before saving, so the cached file also
                                // carries type and apiId.
                                obj.put("type", "api");
                                obj.put("apiId", apiId);
                                switch (apiId) {
                                  case 1:
                                    Analytics.sendReport("FB Response - Playing Friends");
                                    FriendsCache.updatePlayingFriends(obj);
                                    break;
                                  case 2:
                                    Analytics.sendReport("FB Response - Invitable Friends");
                                    FriendsCache.updateInvitableFriends(obj);
                                    break;
                                  case 3:
                                    Analytics.sendReport("FB Response - Open Requests");
                                    break;
                                  case 4:
                                    Analytics.sendReport("FB Response - Delete Requests");
                                    break;
                                  // Returns before the save below, so user info goes into the
                                  // login message and is never written to a file; a response with
                                  // an error key is reported as a login error.
                                  case 8:
                                    {
                                      if (obj.has("error")) {
                                        sendLoginCallBack(CallbackStatus.ERROR, null);
                                      } else {
                                        sendLoginCallBack(CallbackStatus.SUCCESS, obj);
                                      }
                                      return;
                                    }
                                  default:
                                    break;
                                }
                              } catch (Exception e) {
                                Analytics.logException(e);
                              }

                              // Dart receives only the file name and reads the data from local
                              // storage; if saving throws, the partly filled ret is still sent.
                              JSONObject ret = new JSONObject();
                              try {
                                FlutterGameBridge.saveToLocalStorage(fileName, obj.toString());
                                ret.put("type", "api");
                                ret.put("data", fileName);
                                ret.put("apiId", apiId);
                                ret.toString();
                              } catch (Exception e) {
                                Analytics.logException(e);
                              }
                              sendCallback(ret);
                            }
                          });
                }
              })
          .executeAsync();
    } catch (Exception e) {
      Analytics.logException(e);
    }
  }

  /**
   * Sends a refreshToken message with the token and comma-joined permissions. An expired token is
   * refreshed first, and a failed refresh sends an empty token and empty permissions. Nothing is
   * sent when there is no token.
   */
  public static void refreshAccessToken() {
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    if (FacebookManager.isFacebookLoggedIn()) {
      if (accessToken.isExpired() == false) {
        FacebookManager.sendRefreshedAccessToken(
            accessToken.getToken(), accessToken.getPermissions());
      } else {
        AccessToken.refreshCurrentAccessTokenAsync(
            new AccessToken.AccessTokenRefreshCallback() {
              @Override
              public void OnTokenRefreshFailed(FacebookException accessToken) {
                Log.d("WordConnectAssocaitons", "access token failed to refresh");
                sendRefreshedAccessToken("", null);
              }

              @Override
              public void OnTokenRefreshed(AccessToken accessToken) {
                Log.d("WordConnectAssocaitons", "access token refreshed");
                FacebookManager.sendRefreshedAccessToken(
                    accessToken.getToken(), accessToken.getPermissions());
              }
            });
      }
    }
  }

  /**
   * Every message to Dart passes through here: it gains route "facebook" and is handed to
   * FlutterGameBridge for fbWrapperObj.jsbCallBack.
   */
  public static void sendCallback(JSONObject msg) {

    try {
      msg.put("route", "facebook");
    } catch (Exception e) {
    }

    FlutterGameBridge.sendCallBack("fbWrapperObj.jsbCallBack", msg.toString());
  }

  /**
   * Success fields are filled only for SUCCESS with a stored loginResult; any other case sends
   * success -1 rather than the enum's 1 or 2, so Dart sees cancel and error the same way. At most
   * five user fields (id, name, gender, email, token_for_business) are copied from obj.
   */
  public static void sendLoginCallBack(CallbackStatus status, JSONObject obj) {
    JSONObject msg = new JSONObject();
    try {
      msg.put("type", "login");
      Analytics.sendReport("FBLogin Call back" + status);
      if (status == CallbackStatus.SUCCESS && FacebookManager.loginResult != null) {
        msg.put("success", CallbackStatus.SUCCESS.getValue());

        msg.put("accessToken", FacebookManager.loginResult.getAccessToken().getToken());
        Set<String> toAdd = FacebookManager.loginResult.getRecentlyGrantedPermissions();
        String permissions = "";
        // Joins with a trailing comma, which is then removed, so {email, public_profile} becomes
        // "email,public_profile" in set iteration order.
        for (String a : toAdd) {
          permissions += a + ",";
        }
        // An empty permission set leaves "", so the substring runs only when there is a comma to
        // drop.
        if (permissions.length() > 0) {
          permissions = permissions.substring(0, permissions.length() - 1);
        }
        msg.put("permissions", permissions);
        if (obj != null) {
          if (obj.has("id")) msg.put("id", obj.get("id"));
          if (obj.has("name")) msg.put("name", obj.get("name"));
          if (obj.has("gender")) msg.put("gender", obj.get("gender"));
          if (obj.has("email")) msg.put("email", obj.get("email"));
          if (obj.has("token_for_business"))
            msg.put("token_for_business", obj.get("token_for_business"));
        }

      } else msg.put("success", -1);
    } catch (JSONException ex) {
      Analytics.logException(ex);
    }
    msg.toString();
    sendCallback(msg);
  }

  /**
   * A null set, as sent after a failed refresh, yields empty permissions.
   */
  public static void sendRefreshedAccessToken(String accessToken, Set<String> toAdd) {
    String permissions = "";
    if (toAdd != null) {
      for (String a : toAdd) {
        permissions += a + ",";
      }

      if (permissions.length() > 0) {
        permissions = permissions.substring(0, permissions.length() - 1);
      }
    }
    JSONObject msg = new JSONObject();
    try {
      msg.put("type", "refreshToken");
      msg.put("accessToken", accessToken);
      msg.put("permissions", permissions);
    } catch (JSONException e) {
      Analytics.logException(e);
    }

    sendCallback(msg);
  }

  /**
   * Must run before get(); changing it later does not rebuild the existing instance, whose dialogs
   * keep the earlier activity.
   */
  public static void setActivity(Activity activity) {
    FacebookManager.currentActivity = activity;
  }

  /**
   * data is parsed as the link URL. If the dialog cannot show link content, nothing is shown and
   * no callback reaches Dart.
   */
  public static void shareLink(String data) {
    if (instance == null) instance = FacebookManager.get();
    if (ShareDialog.canShow(ShareLinkContent.class)) {
      ShareLinkContent content =
          new ShareLinkContent.Builder().setContentUrl(Uri.parse(data)).build();
      Analytics.sendReport("FB Share");
      instance.shareDialog.show(content);
    }
  }

  /**
   * Shares share_photo.png from the app files directory. Any exception is logged and shown to the
   * user as a generic message.
   */
  public static void sharePhotoOnFb() {
    if (instance == null) instance = FacebookManager.get();
    try {
      Bitmap image =
          BitmapFactory.decodeFile(NativeBridge.getFilesDirPath() + "/share_photo.png");

      SharePhoto sp = new SharePhoto.Builder().setBitmap(image).build();

      ShareMediaContent videoContent = new ShareMediaContent.Builder().addMedium(sp).build();

      instance.shareDialog.show(videoContent);
    } catch (Exception e) {
      Analytics.logException(e);
      Log.i("WordConnectAssocaitons", "Video sharing failed");
      NativeBridge.showMessage("Unable to complete action. Please try again in some time.");
    }
  }

  /**
   * Shares share_photo.png and share_video.mp4 from the files directory together as one media
   * post; a failure is handled the same way as in sharePhotoOnFb.
   */
  public static void shareVideo() {
    if (instance == null) instance = FacebookManager.get();
    try {
      Uri videoFileUri =
          Uri.fromFile(new File(NativeBridge.getFilesDirPath() + "/share_video.mp4"));

      ShareVideo video = new ShareVideo.Builder().setLocalUrl(videoFileUri).build();

      Bitmap image =
          BitmapFactory.decodeFile(NativeBridge.getFilesDirPath() + "/share_photo.png");

      SharePhoto sp = new SharePhoto.Builder().setBitmap(image).build();

      ShareMediaContent videoContent =
          new ShareMediaContent.Builder().addMedium(sp).addMedium(video).build();
      instance.shareDialog.show(videoContent);
    } catch (Exception e) {
      Analytics.logException(e);
      Log.i("WordConnectAssocaitons", "Video sharing failed");
      NativeBridge.showMessage("Unable to complete action. Please try again in some time.");
    }
  }

  /**
   * Logs a plain named app event through a new logger created for each call.
   */
  public static void triggerFacebookEvent(String eventName) {
    Log.d(
        "WordConnectAssocaitons",
        "ad rev on client: facebook call received java side with event name: " + eventName);
    AppEventsLogger logger = AppEventsLogger.newLogger(FacebookManager.currentActivity);
    logger.logEvent(eventName);
  }

  /**
   * Logs an AdImpression event whose value is val, in USD.
   */
  public static void triggerFacebookIaaEvent(Double val) {
    if (val == null) return;
    Log.d(
        "WordConnectAssocaitons",
        "ad rev on client: facebook iaa: facebook call received java side with rev " + val);

    AppEventsLogger logger = AppEventsLogger.newLogger(FacebookManager.currentActivity);

    Bundle params = new Bundle();
    params.putString("fb_currency", "USD");
    logger.logEvent("AdImpression", val, params);
  }

  /**
   * val is parsed with Double.parseDouble, so non-numeric text throws NumberFormatException and
   * null throws NullPointerException, both to the caller. Valid values are logged as a USD
   * purchase.
   */
  public static void triggerFacebookRevenueEvent(String val) {
    Log.d(
        "WordConnectAssocaitons",
        "ad rev on client: facebook call received java side with val " + val);

    AppEventsLogger logger = AppEventsLogger.newLogger(FacebookManager.currentActivity);

    Bundle params = new Bundle();
    params.putString("fb_currency", "USD");
    logger.logEvent("fb_mobile_purchase", Double.parseDouble(val), params);
  }

  public GameRequestDialog getGrd() {
    return gameRequestDialog;
  }

  /**
   * These int values are what Dart receives in the "success" field: 0 success, 1 cancel, 2 error.
   */
  public enum CallbackStatus {
    SUCCESS(0),
    CANCEL(1),
    ERROR(2);

    public int value;

    CallbackStatus(int i) {
      value = i;
    }

    /**
     * Returns a new array in declaration order on each call.
     */
    public static CallbackStatus[] getValues() {
      return new CallbackStatus[] {SUCCESS, CANCEL, ERROR};
    }

    public int getValue() {
      return value;
    }
  }

  /**
   * Initializes the SDK with the current activity, creates a fresh CallbackManager, then builds
   * and registers the game request dialog, the share dialog and the login manager in that order.
   * An exception at any step skips the remaining steps and is only logged, so later fields stay
   * null.
   */
  public void initFbSDK() {
    try {
      Log.i("WordConnectAssocaitons", "Setting activity in FB sdk:" + currentActivity);
      setActivity(currentActivity);
      FacebookSdk.sdkInitialize(FacebookManager.getActivity());
      FacebookManager.callbackManager = CallbackManager.Factory.create();

      this.gameRequestDialog = new GameRequestDialog(FacebookManager.getActivity());

      this.gameRequestDialog.registerCallback(
          FacebookManager.getCallbackManager(),
          new FacebookCallback<GameRequestDialog.Result>() {

            @Override
            public void onSuccess(GameRequestDialog.Result result) {
              JSONObject msg = new JSONObject();
              try {
                String id = result.getRequestId();
                // Without a request id, nothing is sent to Dart.
                if (id == null) return;
                Log.i("WordConnectAssocaitons/GRD", result.getRequestRecipients() + "");
                Log.i("WordConnectAssocaitons/GRD", id + "");
                msg.put("type", "appRequest");
                msg.put("request", id);
                msg.put("success", CallbackStatus.SUCCESS.getValue());
                List<String> recipients = result.getRequestRecipients();
                StringBuilder builder = new StringBuilder();
                // Recipients are joined with commas and the last comma is removed: ["a","b"]
                // becomes "a,b", and an invite is logged with count 2.
                for (String s : recipients) {
                  builder.append(s);
                  builder.append(",");
                }
                String finalStr = builder.toString();

                int finalLen = finalStr.length();
                if (finalLen > 0) {
                  msg.put("to", finalStr.substring(0, finalLen - 1));
                  Analytics.invite("request", "any", recipients.size());
                } else {
                  NativeBridge.showMessage(
                      "You have not selected any friends. Please select a friend to continue.");
                  return;
                }
              } catch (JSONException e) {
                Analytics.logException(e);
              }
              sendCallback(msg);
            }

            @Override
            public void onCancel() {
              Log.e("WordConnectAssocaitons", "error cancel");
              JSONObject msg = new JSONObject();
              try {
                msg.put("type", "appRequest");
                // A request value of -2 marks that no request was created.
                msg.put("request", -2);
                msg.put("success", CallbackStatus.CANCEL.getValue());
              } catch (JSONException e) {
                Analytics.logException(e);
              }
              sendCallback(msg);
            }

            @Override
            public void onError(FacebookException error) {
              JSONObject msg = new JSONObject();
              try {
                msg.put("type", "appRequest");
                msg.put("request", -2);
                msg.put("success", CallbackStatus.ERROR.getValue());
                msg.put("error", error.getLocalizedMessage());
              } catch (JSONException e) {
                Analytics.logException(e);
              }
              sendCallback(msg);
            }
          });

      this.shareDialog = new ShareDialog(FacebookManager.getActivity());

      this.shareDialog.registerCallback(
          FacebookManager.getCallbackManager(),
          new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
              Log.d("WordConnectAssocaitons/FB", "share link success");
              JSONObject msg = new JSONObject();
              try {
                msg.put("type", "linkShare");
                msg.put("postId", result.getPostId());
                msg.put("success", CallbackStatus.SUCCESS.getValue());
              } catch (Exception e) {
                Analytics.logException(e);
              }
              // The success toast is shown before Dart is notified.
              NativeBridge.showMessage("Post Shared Successfully!");
              sendCallback(msg);
            }

            @Override
            public void onCancel() {
              Log.d("WordConnectAssocaitons/FB", "share link cancel");
              JSONObject msg = new JSONObject();
              try {
                msg.put("type", "linkShare");
                msg.put("success", CallbackStatus.CANCEL.getValue());
              } catch (Exception e) {
                Analytics.logException(e);
              }
              sendCallback(msg);
            }

            @Override
            public void onError(FacebookException error) {
              Log.d("WordConnectAssocaitons/FB", "share link error");
              JSONObject msg = new JSONObject();
              try {
                msg.put("type", "linkShare");
                msg.put("error", error.getLocalizedMessage());
                msg.put("success", CallbackStatus.ERROR.getValue());
              } catch (Exception e) {
                Analytics.logException(e);
              }
              sendCallback(msg);
            }
          });

      this.loginManager = LoginManager.getInstance();

      loginManager.registerCallback(
          FacebookManager.getCallbackManager(),
          new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
              Log.d("WordConnectAssocaitons/FB", "login success");
              setLoginResult(loginResult);
              getUserInformation();
            }

            @Override
            public void onCancel() {
              Log.d("WordConnectAssocaitons/FB", "login cancel");
              // Both cancel and error arrive in Dart as success -1, because sendLoginCallBack
              // sends -1 for every non-success status.
              sendLoginCallBack(CallbackStatus.CANCEL, null);
            }

            @Override
            public void onError(FacebookException exception) {
              Log.d("WordConnectAssocaitons/FB", "login error " + exception.getMessage());
              sendLoginCallBack(CallbackStatus.ERROR, null);
            }
          });

    } catch (Exception e) {
      Analytics.logException(e);
    }
  }
}
