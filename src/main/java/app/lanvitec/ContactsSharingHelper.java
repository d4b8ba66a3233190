/*
 * Collects phone contacts into a map keyed by contact id and adds a calling code to each number
 * that has no "+". The calling code comes from the SIM country, or from the locale when there is
 * no SIM country. A background task queries the content provider of each configured package for
 * shared game progress, keeps the most recently updated valid row, and sends it to the Flutter
 * side through GameBridge as JSON. A second task passes contacts data and a game id to
 * SharedDataDbHelper. The static appContext must be set through setActivity or setContext before
 * any contacts, telephony, package or provider query, and opening an SMS also needs
 * currentActivity.
 */
package app.lanvitec;

import app.notif.GameBridge;
import in.mellavo.wordtrip.association.R;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ContactsSharingHelper {

  /**
   * Set only by setActivity; while it is null, openSmsWithContact returns false without trying
   * anything.
   */
  public static Activity currentActivity;
  /**
   * Used for every content resolver, telephony, resource and package manager lookup here, so these
   * calls throw a NullPointerException until setActivity or setContext has run.
   */
  public static Context appContext;

  /**
   * Returns a map from contact id to a map with the keys NAME, STARRED, TYPE and NUMBER. For
   * example, contact 7 with a home row "555 1234" followed by a mobile row "(555) 987-6543", on a
   * SIM whose country code is 1, ends up with NUMBER "+15559876543" and TYPE "2" (TYPE_MOBILE).
   */
  static public HashMap FetchContacts() {
    // Country calling code prefix
    String AppZone = "+" + GetCountryZipCode();
    StringBuilder phoneNumberWithContact =new StringBuilder("");
    // Get Name & Number
    ContentResolver cr = appContext.getContentResolver();
    String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.STARRED};
    // Binds "1" to the selection, so only phone rows whose contact has a phone number are
    // returned.
    String where = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = ?";
    String[] selectionArgs1 = {"1"};
    Cursor contactsList = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, where, selectionArgs1, null);

    HashMap<String, HashMap<String, String>> contactsMap = new HashMap<>();

    // One number per contact, a mobile number preferred
    if (contactsList != null && contactsList.getCount() > 0) {
      while (contactsList.moveToNext()) {
        String contactId = contactsList.getString(contactsList.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
        String contactName = contactsList.getString(contactsList.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        // Null names are skipped, and so are names containing "::" or ";;", because those strings
        // are the separators of the number::name::starred entries built below.
        if (contactName == null || contactName.contains("::") || contactName.contains(";;")){
          continue;
        }
        if( contactName.equals("")) { // Contacts without a name get "#"
          contactName = "#";
        }
        String starredHolder = contactsList.getString(contactsList.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
        String Num = contactsList.getString(contactsList.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        // stripSeparators removes formatting characters such as spaces and dashes; a number that
        // ends up null or empty is skipped.
        String phoneNumber = PhoneNumberUtils.stripSeparators(Num);
        if (phoneNumber == null || phoneNumber.isEmpty()){
          continue;
        }
        // A number that already contains "+" is kept as it is. Otherwise the calling code goes in
        // front, so "5551234" with AppZone "+44" becomes "+445551234".
        if (!phoneNumber.contains("+") && !AppZone.equals("+")) {
          phoneNumber = AppZone + phoneNumber;
        }
        int phoneContactType = contactsList.getInt(contactsList.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
        // The first row seen for a contact fixes its NAME and STARRED. Later rows for the same
        // contact can only replace TYPE and NUMBER.
        if(!contactsMap.containsKey(contactId)) {
          contactsMap.put(contactId, new HashMap<String, String>());
          contactsMap.get(contactId).put("NAME",contactName);
          contactsMap.get(contactId).put("STARRED",starredHolder);
          contactsMap.get(contactId).put("TYPE", String.valueOf(phoneContactType));
          contactsMap.get(contactId).put("NUMBER",phoneNumber);
        }
        else {
          String prevPhoneNumberType = contactsMap.get(contactId).get("TYPE");
          // A replacement happens only when the stored type is not mobile and the new row is
          // mobile. So the first mobile number wins, and when a contact has no mobile number, its
          // first row wins.
          if(!prevPhoneNumberType.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)) && phoneContactType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
            contactsMap.get(contactId).put("TYPE", String.valueOf(phoneContactType));
            contactsMap.get(contactId).put("NUMBER",phoneNumber);
          }
        }

      }
    }
    // The cursor is closed whether or not it had any rows.
    if (contactsList != null) {
      contactsList.close();
    }
    HashMap<String, String> contactsToFlutter = new HashMap<String, String>();
    for (Map.Entry<String, HashMap<String, String>> e : contactsMap.entrySet()) {
      HashMap<String,String> innerMap = e.getValue();
      String skey = e.getKey();

      if (!phoneNumberWithContact.toString().equals("")) {
        phoneNumberWithContact.append(";;");
      }
      phoneNumberWithContact.append(innerMap.get("NUMBER"));
      phoneNumberWithContact.append("::");
      phoneNumberWithContact.append(innerMap.get("NAME"));
      phoneNumberWithContact.append("::");
      phoneNumberWithContact.append(innerMap.get("STARRED"));
    }
    return contactsMap;

  }

  // Calling code for the SIM's country, falling back to the locale's country
  public static String GetCountryZipCode(){
    String CountryID= "";
    String CountryZipCode="";

    // Each CountryCodes entry is read as "code,ISO". For example, "44,GB" matches a SIM country
    // "gb", which is uppercased to "GB", and returns "44".
    String[] rl= appContext.getResources().getStringArray(R.array.CountryCodes);
    TelephonyManager manager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
    // An empty SIM country, such as when there is no SIM, fails the two-letter check and falls
    // back to the default locale's country.
    CountryID= manager.getSimCountryIso().toUpperCase();
    if (CountryID == null || CountryID.length() != 2) {
      CountryID = Locale.getDefault().getCountry();
    }

    // The first matching entry wins. With no match the method returns "", and an entry without a
    // comma would throw when g[1] is read.
    for(int i=0; i < rl.length; i++){
      String[] g=rl[i].split(",");
      if(g[1].trim().equals(CountryID.trim())){
        CountryZipCode=g[0];
        break;
      }
    }
    return CountryZipCode;
  }

  static public boolean CheckForContactsPermission() {
    // Always reports false; no permission state is read here.
    return false;
  }

  static public Context getContext() {
    return appContext;
  }

  static public String RequestForContactsPermission() {
    return "";
  }

  static public void showContactBook() {
     // Sends the JS callback with the empty string that RequestForContactsPermission returns.
     GameBridge.sendJSCallBack("contactBookObj.showContactBook", RequestForContactsPermission());
  }

  /**
   * Package names are separated by "^". The method returns true at the first name PackageManager
   * resolves; getApplicationInfo throws for a missing package, so the loop moves on to the next
   * name. A null string or a missing context falls into the outer catch and gives false.
   */
  static public boolean areAnyOfTheAppsInstalled(String packagesString) {
    try {
      List<String> packages = Arrays.asList(packagesString.split("\\^", -1));
      PackageManager pm = getContext().getPackageManager();

      for (String packageName : packages) {
        try {
          pm.getApplicationInfo(packageName, 0);
          return true;
        } catch (Exception e) {
        }
      }
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * Counts non-overlapping matches by collecting each one into a list and returning its size. For
   * the one-character patterns used below, this is the number of matching characters.
   */
  static public int countMatches(String inputString,
                          Pattern pattern) {

    List<String> list = new ArrayList<String>();
    Matcher m = pattern.matcher(inputString);

    while (m.find()) {
      list.add(m.group());
    }
    return list.size();
  }

  /**
   * Accepts any 36-character string with exactly four "-" and 32 alphanumerics, other than the nil
   * UUID's text form. Dash positions and hex range are not checked. For example,
   * "123e4567-e89b-12d3-a456-426614174000" passes: 8+4+4+4+12 = 32 alphanumerics.
   */
  static public boolean isUuid(String input) {
    UUID nilUuid = new UUID(0L, 0L);
    String nilValue = nilUuid.toString();
    String dStr = "-";
    String aStr = "[a-zA-Z0-9]";
    Pattern dPattern = Pattern.compile(dStr);
    Pattern aPattern = Pattern.compile(aStr);
    return (
            !input.equals(nilValue) &&
                    input.length() == 36 && countMatches(input, dPattern) == 4 && countMatches(input, aPattern) == 32
    );
  }

  /**
   * Accepts exactly 32 alphanumeric characters, which is, for example, a UUID with its dashes
   * removed.
   */
  static public boolean isCompactId(String input) {
    String aStr = "[a-zA-Z0-9]";
    Pattern aPattern = Pattern.compile(aStr);
    return (
            input.length() == 32 && countMatches(input, aPattern) == 32
    );
  }

  static public boolean isAnyId(String input) {
    return (isUuid(input) || isCompactId(input));
  }

  static public long getCurrentTimestamp() {
    // Integer division truncates, so 1999 ms gives 1 second.
    return getCurrentTimestampMs()/1000;
  }

  static public long getCurrentTimestampMs() {
    return System.currentTimeMillis();
  }

  /**
   * Entries are separated by "_" and fields by ":". The first entry whose field 0 equals gameId
   * decides: it is valid only with at least seven fields and an id in field 6. For example,
   * "12:a:b:c:d:e:" followed by 32 alphanumerics is valid for gameId 12. If no entry matches, the
   * result is false.
   */
  public static boolean isValidGameForCrossGameProgress(String allGamesData, Integer gameId) {
    String[] games = allGamesData.split("_", -1);
    for (int i = 0; i < games.length; i++) {
      String[] gameParams = games[i].split(":", -1);
      if(gameParams[0].equals(gameId.toString())) {
        if(gameParams.length < 7 || !(ContactsSharingHelper.isAnyId(gameParams[6]))) {
          return false;
        }
        return true;
      }
    }
    return false;
  }

  static public void gettingSharedData(String packages, String gameIds) {
    // packages and gameIds are comma-separated lists paired by position and read on a worker
    // thread.
    new SharedDataLoadTask().execute(packages, gameIds);
  }

  public static class SharedDataLoadTask extends AsyncTask<String, Void, Void> {

      public Void loadSharedData(String... values) {
          String packages = values[0];
          String gameIds = values[1];
          // The configured ids and packages are the defaults. They are replaced only when both
          // strings are non-empty and have the same number of items, and a non-numeric id makes
          // parseInt throw out of the method.
          int[] lanviTecIds = LanviTecConfig.lanviTecIds;
          String[] lanviTecPackages = LanviTecConfig.lanviTecPackages;
          if(!packages.equals("") && !gameIds.equals("")) {
              String[] gameIdsString = gameIds.split(",", -1);
              String[] packageNames = packages.split(",", -1);
              if(gameIdsString.length > 0 && gameIdsString.length == packageNames.length) {
                  lanviTecIds = new int[gameIdsString.length];
                  for(int i =0; i < gameIdsString.length; i++) {
                      lanviTecIds[i] = Integer.parseInt(gameIdsString[i]);
                  }
                  lanviTecPackages = packageNames;
              }
          }
          long latest_updated = 0;
          String latest_data = "";
          String crossGameProgress = "";
          int game_id = 0;

          // The packages array is indexed by the id position. An index past its end throws inside
          // the outer try, and that case is logged and skipped like any other provider failure.
          for (int i = 0; i < lanviTecIds.length; i++) {
              Cursor c = null;
              try {
                  String pkg = lanviTecPackages[i];
                  // The provider authority is the package name plus ".PROVIDER". The game id is
                  // passed as the selection argument with a null selection.
                  Uri vURI = Uri.parse("content://" + pkg + ".PROVIDER");
                  String[] args = new String[]{Integer.toString(lanviTecIds[i])};
                  ContentResolver cursorLoader = getContext().getContentResolver();

                  try {
                      // A failed query is logged and leaves c null, so that provider is skipped.
                      c = cursorLoader.query(vURI, null, null, args, null);
                  } catch (Exception e) {
                      Log.d("this is sql content ", e.toString() + " " + lanviTecIds[i]);
                  }

                  if (c == null) {
                      continue;
                  }
                  while (c.moveToNext()) {
                      int indexOfAllGames = c.getColumnIndex("allGamesData");
                      int indexOfUpdate = c.getColumnIndex("lastUpdate");
                      int indexOfProgress = c.getColumnIndex("crossGameProgress");
                      // Rows missing any of the three columns are skipped rather than read at
                      // index -1.
                      if (indexOfAllGames == -1 || indexOfUpdate == -1 || indexOfProgress == -1) {
                          continue;
                      }

                      String allGamesData = c.getString(indexOfAllGames);
                      long lastUpdate = c.getLong(indexOfUpdate);
                      // A row whose allGamesData does not validate for this game id is skipped,
                      // and the next row is tried.
                      if (!isValidGameForCrossGameProgress(allGamesData, lanviTecIds[i])) {
                          continue;

                      }
                      String curProgress;
                      try {
                          curProgress = c.getString(indexOfProgress);
                      }
                      catch(Exception e) {
                          curProgress ="";
                          GameBridge.logException(e);
                      }
                      // The comparison is strict, so on a tie the earlier provider is kept. For
                      // example, providers reporting 100 and 250 leave the 250 row chosen. If no
                      // row has a lastUpdate above 0, the defaults are sent: empty strings,
                      // game_id 0 and last_update 0.
                      if (lastUpdate > latest_updated) {
                          latest_updated = lastUpdate;
                          latest_data = allGamesData;
                          crossGameProgress = curProgress;
                          game_id = lanviTecIds[i];
                      }
                      // Only the first usable row of each provider is read
                      break;
                  }
                  c.close();

              } catch (Exception e) {
                  Log.d("Not data shared", e.toString() + " " + lanviTecIds[i]);
                  if (c != null) {
                      c.close();
                  }

              }
          }
          // The result is always built and sent, even when no provider returned a usable row.
          JSONObject sharedDataObj = new JSONObject();
          try {
              sharedDataObj.put("allGamesData", latest_data);
              sharedDataObj.put("crossGameProgress", crossGameProgress);
              sharedDataObj.put("game_id", game_id);
              sharedDataObj.put("last_update", latest_updated);
          } catch (Exception e) {
              GameBridge.logException(e);
              Log.i("WordConnectAssocaitons", "Exception while updating data sharing obj");
          }

          JSONObject socketData = new JSONObject();
          try {
              socketData.put("route", "pspn");
              socketData.put("action", "processSharedData");
              socketData.put("controller", "quests");
              // params carries the shared-data object as a JSON string, not as a nested object.
              socketData.put("params", sharedDataObj.toString());
          } catch (Exception e) {
              GameBridge.logException(e);
              Log.i("WordConnectAssocaitons", "Exception while adding flutter parameters to data sharing obj");
          }
          // Runs on the AsyncTask worker thread, because loadSharedData is called from
          // doInBackground.
          GameBridge.sendDataToFlutterModule(socketData.toString(), false);
          return null;
      }

      public void onSharedDataLoaded(Void aVoid) {
      }

      @Override
      public Void doInBackground(String... values) {
          return loadSharedData(values);
      }

      @Override
      public void onPostExecute(Void result) {
          onSharedDataLoaded(result);
      }
  }

  static public void shareDataBetweenGames(String contactsData, String gameId) {
      // The insert runs on a worker thread; the caller gets no result or error back.
      new ContactInsertTask().execute(contactsData, gameId);
  }

  public static class ContactInsertTask extends AsyncTask<String, Void, Void> {
    public Void doInsertContact(String... values) {
      try {
        String contactsData = values[0];
        String gameId = values[1];
        // The timestamp comes from GameBridge's server time, not the device clock. Any failure is
        // logged through GameBridge and swallowed.
        new SharedDataDbHelper(getContext()).insertContact(contactsData, GameBridge.getCurrentServerTime(), gameId);
      } catch (Exception e) {
          GameBridge.logException(e);
      }
      return null;
    }

    public void onInsertDone(Void aVoid) {
    }

    @Override
    public Void doInBackground(String... values) {
      return doInsertContact(values);
    }

    @Override
    public void onPostExecute(Void result) {
      onInsertDone(result);
    }
  }

  /**
   * The activity's application context is the one used for content and package queries.
   */
  static public void setActivity(Activity activity) {
    currentActivity = activity;
    appContext = activity.getApplicationContext();
  }

  static public void setContext(Context context) {
    // Replaces only the context; currentActivity stays as it was, so SMS opening still needs
    // setActivity.
    appContext = context;
  }

  /**
   * Opens an SMS view with the "address" and "sms_body" extras and returns true when startActivity
   * succeeds. If no app handles the intent, the exception is caught, a message is shown and false
   * is returned.
   */
  static public boolean openSmsWithContact(String messageBody, String phoneNumber){
    if(currentActivity == null) {
      return false;
    }
      GameBridge.setContext(currentActivity);
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("sms:"));
      intent.putExtra("address", phoneNumber);
      intent.putExtra("sms_body", messageBody);
      currentActivity.startActivity(intent);
      return true;
    } catch (Exception e) {
      GameBridge.showMessage("Unable to complete action. Please try again in some time.");
      return false;
    }

  }
}
