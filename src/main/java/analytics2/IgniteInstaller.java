/*
 * Tracks whether the Ignite service is connected and issues install, cancel and inventory requests
 * through the SDK singleton. The connect and disconnect handlers flip the static flag and push the
 * new status to XpromoChannelHandler, and a fresh connection also fetches the inventory.
 */
package analytics2;

import android.os.Bundle;

import app.lanvitec.XpromoChannelHandler;

import com.welsavel.ignite.cl.aidl.IgniteServiceSdk;
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig;

/**
 * Every SDK request is gated on connected. An install asked for before connection is reported
 * failed; other calls made before connection are silently dropped.
 */
public class IgniteInstaller {

    public static boolean connected = false;

    public static void attemptInstall(String offerId) {
        if (connected) {
            try {
                // A new callback per request, so each install reports its own progress and result
                // to the channel handler.
                InstallCallback cb = new InstallCallback();
                RequestConfig request = new RequestConfig();
                IgniteServiceSdk.INSTANCE.instance().install(offerId, cb, request);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        } else {
            // The channel has already marked the package pending: report it failed, which clears it.
            XpromoChannelHandler.updateInstallState("", offerId, 3, -1);
        }
    }

    public static void cancelTask(String taskId) {
        if (connected) {
            try {
                // Sent empty, so the cancel carries no options beyond the task id.
                Bundle cancelAllTasks = new Bundle();
                IgniteServiceSdk.INSTANCE.instance().cancelTask(taskId, cancelAllTasks);

            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

    public static void handleIgniteConnected() {
        // The flag is set before fetchInventory, which would otherwise return without requesting
        // anything.
        connected = true;
        XpromoChannelHandler.setIgniteConnectionStatus(true);
        fetchInventory();
    }

    public static void handleIgniteDisconnected(String errorMsg) {
        IgniteInstaller.connected = false;
        XpromoChannelHandler.setIgniteConnectionStatus(false);

        // Records the disconnect as an ignite_fail event with the error message as its detail.
        XpromoChannelHandler.trackStiActions("ignite_fail", "", "", errorMsg, "");

    }

    public static void fetchInventory() {
        if (connected) {
            try {
                InventoryCallback cb = new InventoryCallback();

                Bundle bundle = new Bundle();
                Bundle bundle2 = new Bundle();
                IgniteServiceSdk.INSTANCE.instance().getInventory(cb, bundle, bundle2);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

}
