/*
 * Declares read access to the SDK's behavior configuration: one non-null getter per behavior area,
 * each returning its own settings type, an app framework value, a nullable app ID, and a boolean
 * flag about using only OpenTelemetry exporters. Callers must handle a null app ID; every other
 * object getter is annotated non-null.
 */
package app.telemetry.behavior;

import Mb.A;
import Mb.c_2;
import Mb.g_2;
import Mb.j_2;
import Mb.m_2;
import Mb.o_2;
import Mb.q_2;
import Mb.s_2;
import Mb.u_2;
import Mb.w_2;
import Mb.y_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import xc.e_2;

public interface SdkBehaviorConfig {
    @NotNull
    Mb.a_2 getAnrBehavior();

    @NotNull
    c_2 getAppExitInfoBehavior();

    @NotNull
    e_2 getAppFramework();

    @Nullable
    String getAppId();

    @NotNull
    Mb.e_2 getAutoDataCaptureBehavior();

    @NotNull
    g_2 getBackgroundActivityBehavior();

    @NotNull
    j_2 getBreadcrumbBehavior();

    @NotNull
    m_2 getDataCaptureEventBehavior();

    @NotNull
    o_2 getLogMessageBehavior();

    @NotNull
    q_2 getNetworkBehavior();

    @NotNull
    s_2 getNetworkSpanForwardingBehavior();

    @NotNull
    u_2 getSdkModeBehavior();

    @NotNull
    w_2 getSensitiveKeysBehavior();

    @NotNull
    y_2 getSessionBehavior();

    @NotNull
    A getWebViewVitalsBehavior();

    boolean isOnlyUsingOtelExporters();
}
