/*
 * Models each kind of request as a closed set of plain holders, and most variants pair the
 * CommandCompleteListener to notify with an optional callback for that request's typed result,
 * error and progress. Because Command is sealed, a `when` used as an expression over it must cover
 * every variant or supply an else branch, so a new variant shows up at each such match.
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
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import ignite.callbacks.BaseServiceClient.JsonHandler
import dispatch.CommandDispatcher.CommandCompleteListener
import session.IgniteSessionConnection.AuthResultHandler

sealed class Command {
    /**
     * This is the only variant without a CommandCompleteListener. It carries just the
     * AuthResultHandler.
     */
    class ConnectionAuthCommand(val connectionAuthCallback: AuthResultHandler) : Command()

    /**
     * This variant carries an on/off flag and no response callback, so only the listener can learn
     * of its outcome.
     */
    class BooleanCommand(val commandCompleteListener: CommandCompleteListener, val enabled: Boolean) : Command()

    /**
     * The responseCallback is nullable, so the command can be built with no receiver for the typed
     * response. showProgress is stored beside it unchanged.
     */
    class AppDetailsCommand(
        val commandCompleteListener: CommandCompleteListener,
        val responseCallback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        val showProgress: Boolean
    ) : Command()

    class AppListCommand(
        val commandCompleteListener: CommandCompleteListener,
        val responseCallback: IResponseCallback<AppListResponse, Error, Progress>?,
        val showProgress: Boolean
    ) : Command()

    class AppsPackagesCommand(
        val commandCompleteListener: CommandCompleteListener,
        val responseCallback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        val showProgress: Boolean
    ) : Command()

    class TaskInfoCommand(
        val commandCompleteListener: CommandCompleteListener,
        val responseCallback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
        val showProgress: Boolean
    ) : Command()

    /**
     * This is the only variant whose callback is typed with InstallationError and
     * InstallationProgress instead of the shared Error and Progress types.
     */
    class InstallationCommand(
        val commandCompleteListener: CommandCompleteListener,
        val responseCallback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        val showProgress: Boolean
    ) : Command()

    class PerformActionCommand(
        val commandCompleteListener: CommandCompleteListener,
        val responseCallback: IResponseCallback<PerformActionResponse, Error, Progress>?,
        val showProgress: Boolean
    ) : Command()

    /**
     * This variant takes a JsonHandler rather than a typed IResponseCallback and has no
     * showProgress flag.
     */
    class CompletableCommand(
        val commandCompleteListener: CommandCompleteListener,
        val callback: JsonHandler?
    ) : Command()
}
