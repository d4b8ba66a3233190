/*
 * Runs local notification scenarios through ScriptPlayer, starting from the shared START lines,
 * which signal that Dart's channel is ready and move the clock 12 seconds. setLocalTime makes
 * time-of-day rules testable by swapping the default time zone, so the current instant reads as
 * the wanted local time. restore puts the zone back and clears the two GameState fields a test may
 * set. Scheduled alarms are read from the AlarmManager shadow and told apart by the type in each
 * PendingIntent's info extra. Some tests call the receiver directly and collect the tracking
 * payloads from a listener on every engine.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import app.notif.GameState;
import app.notif.NotifAlarms;
import io.flutter.embedding.engine.dart.DartExecutor;
import start.ScriptPlayer;

/**
 * Local notifications through the app's start: Dart's setupDailyAlarm sets the alarms, an alarm
 * that comes due posts its notification, a tap is tracked; the test notification; NotifScheduler's
 * one condition notification a day.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private static final String START = "in.mellavo.flutter.method dartChannelInitialized\nclock 12\n";
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        if (GameState.instance != null) {
            GameState.instance.isInNotifOptsV2 = false;
            GameState.instance.d0NotifTimeStamp = 0;
        }
    }

    /** The device's clock shows this local time of day now. */
    private static void setLocalTime(int hour, int minute) {
        long day = 24 * 3600_000L;
        // The offset is the wanted local time minus the current UTC time of day, folded into
        // 0..day by the double modulo. Offsets past half a day become negative, so the zone stays
        // within twelve hours either way. For example, 18:55 wanted at 10:00 UTC gives +8h55m, and
        // 02:00 wanted at 20:00 UTC gives +6h instead of -18h.
        long offset = ((hour * 3600_000L + minute * 60_000L - System.currentTimeMillis() % day) % day + day) % day;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "device"));
    }

    private static List<String> play(String script) throws Exception {
        return new ScriptPlayer().play(Arrays.asList(script.split("\n")));
    }

    private static List<Integer> alarmTypes() throws Exception {
        List<Integer> types = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Each alarm's saved intent carries an info JSON extra, and its type field is what the
            // tests compare.
            types.add(new JSONObject(shadowOf(alarm.operation).getSavedIntent().getStringExtra("info")).getInt("type"));
        }
        return types;
    }

    @Test
    public void dailyAlarmFiresItsNotificationAndTheTapIsTracked() throws Exception {
        setLocalTime(18, 55);
        // At 18:55 the script sets the daily alarms and sends the activity to the background. It
        // then moves the clock 330 seconds, so alarms due by about 19:00:30 fire and post
        // notification 10022, which is then tapped.
        List<String> out = play(START + "in.mellavo.flutter.method gameSpecific {\"a\":\"setupDailyAlarm\"}\npause\nclock 330\ntap 10022");

        // setupDailyAlarm schedules at least types 3 and 4.
        assertTrue(alarmTypes().containsAll(Arrays.asList(3, 4)));
        assertTrue(out.contains("notification 10022 [Word Search] Brain workout / null"));
        assertTrue(out.contains("dart in.mellavo.flutter.message: {\"route\":\"psUtil\",\"action\":\"tracking\",\"data\":\"local:click:C0:brain:4:text::1:\"}"));
    }

    @Test
    public void alarmsKeepTheGameInFrontTheDailyCapAndQuietHours() throws Exception {
        setLocalTime(12, 0);
        // A type 3 alarm goes straight to the receiver six times: once while the game is in front
        // and five times after pause.
        String alarm = "broadcast in.mellavo.AlarmReceiver {\"info\":\"{\\\"type\\\":3}\"}\n";
        List<String> out = play(START + alarm + "pause\n" + alarm + alarm + alarm + alarm + alarm);
        String tracking = "dart in.mellavo.flutter.message: {\"route\":\"psUtil\",\"action\":\"tracking\",\"data\":\"local:not_sent:C0:";

        // The alarm sent while the game is open is reported app_open instead of being shown, and
        // later alarms past the daily cap report limit_reached.
        assertTrue(out.contains(tracking + "new_day:3:text:app_open:1:\"}"));
        assertTrue(out.contains(tracking + "new_day:3:text:limit_reached:1:\"}"));
        // times_sent ends at 4 although five alarms came after pause, matching the limit_reached
        // report above.
        assertEquals(4, RuntimeEnvironment.getApplication().getSharedPreferences("notifPrefs", Context.MODE_PRIVATE).getInt("times_sent", 0));

        // At 23:30 a type 4 alarm is delivered outside the script and reported early_or_late;
        // idling the main looper lets the tracking message reach the listener.
        setLocalTime(23, 30);
        List<Object> toDart = new CopyOnWriteArrayList<>();
        DartExecutor.addListenerToEveryEngine((channel, method, payload, reply) -> toDart.add(payload));
        Context app = RuntimeEnvironment.getApplication();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("info", "{\"type\":4}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toDart.contains("{\"route\":\"psUtil\",\"action\":\"tracking\",\"data\":\"local:not_sent:C0::4::early_or_late:1:\"}"));
    }

    @Test
    public void testNotificationShowsTheSlotItNamesAndTheCruxAlarmFires() throws Exception {
        setLocalTime(12, 0);
        // sendTestNotif with n 23 posts notification 10022 with the welcome text, and within the
        // next 61 seconds an alarm of type 1000 fires.
        List<String> out = play(START + "pause\nin.mellavo.flutter.method gameSpecific {\"a\":\"sendTestNotif\",\"n\":23}\nclock 61");

        assertTrue(out.contains("notification 10022 [Word Search] Welcome / Come back and play your next level."));
        assertTrue(out.contains("alarm fired: Bundle[{info={\"type\":1000}}]"));
    }

    @Test
    public void schedulerSetsOneConditionNotificationADay() throws Exception {
        setLocalTime(12, 0);
        // The scheduler path needs GameState with the V2 flag on and a day-0 time stamp of now in
        // seconds; restore resets both afterwards.
        if (GameState.instance == null) {
            GameState.instance = new GameState();
        }
        GameState.instance.isInNotifOptsV2 = true;
        GameState.instance.d0NotifTimeStamp = System.currentTimeMillis() / 1000;
        play(START + "in.mellavo.flutter.method gameSpecific {\"a\":\"setupDailyAlarm\"}\npause");
        assertTrue(alarmTypes().contains(9));

        Context app = RuntimeEnvironment.getApplication();
        // Delivering type 9 records "9-" in sent_notif_string. Setting up the daily alarms again
        // then leaves type 9 out while 3 and 4 stay, which is the once-a-day rule.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("info", "{\"type\":9}"));
        assertEquals("9-", app.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE).getString("sent_notif_string", ""));
        NotifAlarms.setupDailyAlarm();
        assertTrue(!alarmTypes().contains(9) && alarmTypes().containsAll(Arrays.asList(3, 4)));
    }
}
