/*
 * Handles the SDK's reply to an inventory request: a success hands the returned package list to
 * XpromoChannelHandler and an error is tracked as inventory_fail, while progress, scheduling and
 * start callbacks are ignored.
 */
package analytics2;

import app.lanvitec.XpromoChannelHandler;

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback;
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse;
import com.welsavel.ignite.cl.aidl.client.models.Progress;
import com.welsavel.ignite.cl.aidl.client.models.Response;
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo;

import org.jetbrains.annotations.NotNull;

public class InventoryCallback implements IResponseCallback {


    @Override public void onError(@NotNull com.welsavel.ignite.cl.aidl.client.models.error.Error error) {
        String errorMessage = error.getMessage();

        // A null message is sent as an empty string.
        XpromoChannelHandler.trackStiActions("inventory_fail", "", "", errorMessage==null ? "" : errorMessage, "");

    }

    @Override public void onProgress(@NotNull Progress progress) {

    }

    @Override public void onScheduled(@NotNull TaskInfo taskInfo) {

    }

    @Override public void onStart(@NotNull TaskInfo taskInfo) {

    }

    @Override public void onSuccess(@NotNull Response response) {
        // Relies on the response being an AppsPackagesResponse; another subtype would throw
        // ClassCastException.
        AppsPackagesResponse appsPackagesResponse = (AppsPackagesResponse) response;

        XpromoChannelHandler.setAvailablePackages(appsPackagesResponse.getPackages());
    }
}
