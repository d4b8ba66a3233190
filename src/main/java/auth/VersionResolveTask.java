/*
 * Asks a bound service for its version, stores the result on the CruxHolder, then posts the
 * callback to the main-thread handler. The query runs on whichever thread calls run; only the
 * callback moves to the main thread. If the service is not bound, or the call or JSON parsing
 * throws, ServiceVersion(false, "") is stored instead, so serviceVersion is set before the
 * callback is posted.
 */
package auth;

import errors.ErrorCode;
import errors.ErrorReporter;
import logging.LogUtil;
import threading.MainThread;
import version.ServiceVersion;
import version.VersionParser;

import org.json.JSONObject;

public final class VersionResolveTask implements Runnable {
    public final CruxHolder component;
    public final Runnable callback;

    public VersionResolveTask(CruxHolder component, ServiceConnectedTask callback) {
        this.component = component;
        this.callback = callback;
    }

    @Override
    public final void run() {
        CruxHolder component = this.component;
        ServiceVersion version;
        // Falls back to an unresolved version when the service is unavailable or the query fails.
        resolve: {
            if (component.isServiceBound()) {
                try {
                    String json = component.service.version();
                    version = VersionParser.fromJson(new JSONObject(json));
                    // Leaving the labelled block here skips the fallback assignment below, so the
                    // parsed version is kept.
                    break resolve;
                } catch (Exception e) {
                    ErrorReporter.report(ErrorCode.ONE_DT_GENERAL_ERROR, e);
                    LogUtil.error("%s: resolveIgniteServiceVersion : unable to resolve version : %s", "IgniteAuthenticationComponent", e.toString());
                }
            }
            version = new ServiceVersion(false, "");
        }
        component.serviceVersion = version;
        MainThread.handler.post(callback);
    }
}
