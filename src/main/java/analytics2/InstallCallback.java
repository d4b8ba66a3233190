/*
 * Receives the SDK's callbacks for one install request and turns each into a tracking event and an
 * install state for XpromoChannelHandler. Each callback casts the generic model to its install
 * subtype and reads the task id and package name, and no state update is sent for an empty or
 * missing package name. The state is -1 when a task starts or is scheduled for an app not yet
 * present, the download/install action code during progress, 2 once the app is installed and 3 for
 * other failures; outside onProgress the progress value is -1.
 */
package analytics2;

import app.lanvitec.XpromoChannelHandler;

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback;
import com.welsavel.ignite.cl.aidl.client.models.Application;
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress;
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse;
import com.welsavel.ignite.cl.aidl.client.models.Progress;
import com.welsavel.ignite.cl.aidl.client.models.Response;
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo;
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError;

import org.jetbrains.annotations.NotNull;

public class InstallCallback implements IResponseCallback {
    // Install Callback - called when an ignite install is taking place

    // failures are reported here
    @Override
    public void onError(@NotNull com.welsavel.ignite.cl.aidl.client.models.error.Error error) {
        // The cast relies on the SDK passing an InstallationError here; any other Error subtype
        // would throw ClassCastException.
        InstallationError installError = (InstallationError) error;
        String taskId = installError.getTaskId();
        if (taskId == null) {
            taskId = "";
        }

        String errorMessage = installError.getMessage();

        Application installApp = installError.getApplication();
        String packageName = "";
        if (installApp != null) {
            packageName = installApp.getPackageName();
        }
        if (packageName == null) {
            packageName = "";
        }

        // infer phase from where the app went down in the pipeline
        int phase = XpromoChannelHandler.getLastProgressPhase(packageName);

        // Example: if the last progress for the package came with action 1, the failure is tracked
        // as install_fail; any other phase value gives download_fail.
        switch (phase) {
            case 1 -> {// at install phase
                XpromoChannelHandler.trackStiActions("install_fail", "", "",
                        errorMessage == null ? "" : errorMessage, packageName);
            }
            default -> {
                XpromoChannelHandler.trackStiActions("download_fail", "", "",
                        errorMessage == null ? "" : errorMessage, packageName);
            }
        }

        if (!packageName.equals("")) {
            int state = -1;
            // If the package is present on the device despite the error, it is reported as
            // installed (2) rather than failed (3).
            boolean alreadyInstalled = NativeBridge.isAppInstalled(packageName);
            if(alreadyInstalled) {
                state = 2;
            } else {
                state = 3; // catch all failure
            }
            XpromoChannelHandler.updateInstallState(taskId, packageName, state, -1);
        }
    }

    @Override
    public void onProgress(@NotNull Progress progress) {
        InstallationProgress installProgress = (InstallationProgress) progress;
        String taskId = installProgress.getTaskId();

        Double progressValue = installProgress.getValue();
        int action = installProgress.getAction(); // 0 = progress from download, 1 = progress from install

        Application installApp = installProgress.getApplication();
        String packageName = installApp.getPackageName();

        if (packageName != null && !packageName.equals("")) {
            // The action code doubles as the state, and the progress is truncated, so 42.9 is sent
            // as 42.
            XpromoChannelHandler.updateInstallState(taskId, packageName, action, progressValue.intValue());
        }
    }

    @Override
    public void onSuccess(@NotNull Response response) {
        InstallationResponse installResponse = (InstallationResponse) response;
        String taskId = installResponse.getTaskId();
        String packageName = installResponse.getApplication().getPackageName();

        if (packageName == null) {
            packageName = "";
        }

        // install event
        XpromoChannelHandler.trackStiActions("install_success", "", "", "", packageName);

        if (!packageName.equals("")) {
            XpromoChannelHandler.updateInstallState(taskId, packageName, 2, -1);
        }
    }

    @Override
    public void onScheduled(@NotNull TaskInfo taskInfo) {
        String taskId = taskInfo.getTaskId();
        Application installApp = taskInfo.getApplication();

        if (installApp == null) {
            return;
        }

        String packageName = installApp.getPackageName();

        if (packageName != null && !packageName.equals("")) {
            int state = -1;
            // Net effect: state 2 if the app is already installed, otherwise -1.
            int alreadyInstalled = NativeBridge.isAppInstalled(packageName) ? 2 : -1;
            if (alreadyInstalled == 2) {
                state = 2;
            }
            XpromoChannelHandler.updateInstallState(taskId, packageName, state, -1);
        }
    }

    @Override
    public void onStart(@NotNull TaskInfo taskInfo) {
        String taskId = taskInfo.getTaskId();
        Application installApp = taskInfo.getApplication();

        if (installApp == null) {
            return;
        }

        String packageName = installApp.getPackageName();

        // download_start is tracked even with a missing name, which is sent as an empty string.
        XpromoChannelHandler.trackStiActions("download_start", "", "", "", packageName == null ? "" : packageName);

        if (packageName != null && !packageName.equals("")) {
            // Sends -1 for state and progress, the same values onScheduled uses for an app not yet
            // installed.
            XpromoChannelHandler.updateInstallState(taskId, packageName, -1, -1);
        }
    }
}
