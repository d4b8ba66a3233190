/*
 * Describes one request to the service. Each subclass holds the listener of its chain step. Most
 * also hold the caller's nullable callback, typed by that api's reply, error and progress models,
 * plus a keepAlive flag. RequestStep builds one with the step's listener, and
 * FeatureCommandFactory turns it into the command that reads the replies.
 */
package app.fetch

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import command.Command.CommandCompleteListener

/**
 * A request to the service, with the listener of its chain and the callback of its caller;
 * FeatureCommandFactory makes the command that reads its replies. keepAlive lets the command
 * leave an expired session to the chain.
 */
sealed class Feature {
    /**
     * Carries no caller callback and no keepAlive flag.
     */
    class CompleteRequest(val completeListener: CommandCompleteListener) : Feature()

    /**
     * Has a caller callback but no keepAlive flag.
     */
    class UpdateRequest(
        val completeListener: CommandCompleteListener,
        val responseCallback: IResponseCallback<Response, Error, Progress>?
    ) : Feature()

    class AppListRequest(
        val completeListener: CommandCompleteListener,
        val responseCallback: IResponseCallback<AppListResponse, Error, Progress>?,
        val keepAlive: Boolean
    ) : Feature()

    /**
     * Its callback field is named taskInfoCallback rather than responseCallback.
     */
    class TaskInfoRequest(
        val completeListener: CommandCompleteListener,
        val taskInfoCallback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
        val keepAlive: Boolean
    ) : Feature()

    class InventoryRequest(
        val completeListener: CommandCompleteListener,
        val responseCallback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        val keepAlive: Boolean
    ) : Feature()

    class AppDetailsRequest(
        val completeListener: CommandCompleteListener,
        val responseCallback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        val keepAlive: Boolean
    ) : Feature()

    /**
     * Uses installation-specific reply, error and progress types; InstallStep sets keepAlive from
     * canHandleErrors.
     */
    class InstallRequest(
        val completeListener: CommandCompleteListener,
        val installResponseCallback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        val keepAlive: Boolean
    ) : Feature()

    /**
     * Carries no caller callback, so its outcome reaches only the listener.
     */
    class CancelRequest(val completeListener: CommandCompleteListener, val keepAlive: Boolean) : Feature()

    /**
     * The reply type is PerformActionResponse rather than a listing or details model.
     */
    class InstallResultRequest(
        val completeListener: CommandCompleteListener,
        val installResultCallback: IResponseCallback<PerformActionResponse, Error, Progress>?,
        val keepAlive: Boolean
    ) : Feature()
}
