/*
 * Turns each Feature request into the command object that will receive its callbacks. Each object
 * gets the request's completion listener, its callback if it has one, and its keepAlive flag.
 * Because the when is used as an expression with no else branch, every Feature subtype must be
 * listed here or the code will not compile.
 */
package app.fetch

import ignite.AppContext
import logging.DebugLogger

class FeatureCommandFactory {
    fun createCommand(feature: Feature, logger: DebugLogger?): AppContext {
        return when (feature) {
            is Feature.CompleteRequest -> {
                // CompleteCommand gets neither a logger nor a keepAlive flag.
                CompleteCommand(feature.completeListener)
            }
            is Feature.UpdateRequest -> {
                // The first argument is null rather than the logger passed to this method.
                UpdateCommand(
                    null,
                    feature.completeListener,
                    feature.responseCallback
                )
            }
            is Feature.AppListRequest -> {
                AppListFetcher(
                    logger,
                    feature.completeListener,
                    feature.responseCallback,
                    feature.keepAlive
                )
            }
            is Feature.TaskInfoRequest -> {
                TaskInfoHandler(
                    logger,
                    feature.completeListener,
                    feature.taskInfoCallback,
                    feature.keepAlive
                )
            }
            is Feature.InventoryRequest -> {
                InventoryFetcher(
                    logger,
                    feature.completeListener,
                    feature.responseCallback,
                    feature.keepAlive
                )
            }
            is Feature.AppDetailsRequest -> {
                AppDetailsCallback(
                    logger,
                    feature.completeListener,
                    feature.responseCallback,
                    feature.keepAlive
                )
            }
            is Feature.InstallRequest -> {
                InstallResponseHandler(
                    logger,
                    feature.completeListener,
                    feature.installResponseCallback,
                    feature.keepAlive
                )
            }
            is Feature.CancelRequest -> {
                // No response callback is passed, so a cancellation outcome reaches only the log
                // and the completion listener.
                CancelFailedHandler(
                    logger,
                    feature.completeListener,
                    feature.keepAlive
                )
            }
            is Feature.InstallResultRequest -> {
                // Install results go to InstallResponseHandler2 with installResultCallback,
                // separate from the InstallResponseHandler used for install requests.
                InstallResponseHandler2(
                    logger,
                    feature.completeListener,
                    feature.installResultCallback,
                    feature.keepAlive
                )
            }
        }
    }
}
