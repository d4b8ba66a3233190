/*
 * Runs push scenarios through ScriptPlayer after a START that writes the Dart data file
 * flutter-ta_native_data.json, signals that Dart's channel is ready and moves the clock 12
 * seconds. The printed output is checked in slices located by the echoed "> " script lines. The
 * notification must appear between the push and the tap, and tracking requests are counted from
 * the push to the end. A token refresh is delivered by building the messaging service directly
 * with a NEW_TOKEN intent, and a broadcast action checks the update notification.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.embedding.engine.dart.DartExecutor;
import start.ScriptPlayer;

/**
 * Push through the app's start: a message with a notification part is shown and tracked, a tap on
 * it is tracked, a refreshed token reaches the game; a finished auto-update posts its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PSFirebaseMessagingServiceTest {
    private static final String START = "file flutter-ta_native_data.json {\"tr\":\"r1\",\"pi\":\"p1\"}\n"
            + "in.mellavo.flutter.method dartChannelInitialized\nclock 12\n";

    private static List<String> play(String script) throws Exception {
        return new ScriptPlayer().play(Arrays.asList(script.split("\n")));
    }

    @Test
    public void pushIsShownTrackedAndItsTapTracked() throws Exception {
        // gcm.n.e set to "1" marks the data as carrying a notification part, so it is posted with
        // id 0, the id the tap then opens.
        List<String> out = play(START + "pause\npush {\"gcm.n.e\":\"1\",\"gcm.n.title\":\"Hello\",\"gcm.n.body\":\"Play\","
                + "\"communication_id\":\"c1\",\"google.message_id\":\"m1\"}\ntap 0");

        int push = out.indexOf("> push {\"gcm.n.e\":\"1\",\"gcm.n.title\":\"Hello\",\"gcm.n.body\":\"Play\",\"communication_id\":\"c1\",\"google.message_id\":\"m1\"}");
        assertTrue(out.subList(push, out.indexOf("> tap 0")).contains("notification 0 [Word Search] Hello / Play"));
        // Received, then clicked: each counter goes to the tracking server at once.
        assertEquals(2, out.subList(push, out.size()).stream().filter(line -> line.startsWith("server: POST /tracking/rest")).count());

        List<Object> toDart = new CopyOnWriteArrayList<>();
        DartExecutor.addListenerToEveryEngine((channel, method, payload, reply) -> toDart.add(payload));
        Robolectric.buildService(PSFirebaseMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t2")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toDart.contains("{\"route\":\"psUtil\",\"action\":\"fcmTokenCallback\",\"token\":\"t2\"}"));
    }

    @Test
    public void finishedAutoUpdatePostsItsNotification() throws Exception {
        List<String> out = play(START + "broadcast com.welsavel.ignite.ACTION_APP_UPDATE_SUCCESS");

        assertTrue(out.contains("notification 11022 [Word Search] Word game / The game has been updated."));
    }
}
