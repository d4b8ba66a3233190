/*
 * Registers IgniteHostService with Robolectric's package manager and application shadow. An intent
 * for the Ignite remote service action then resolves to it, and binding returns its binder. The
 * catalogue passed in is stored in a system property, and the created service is returned to the
 * caller.
 */
package com.welsavel.ignite.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import org.robolectric.Robolectric;

/** The host's part: makes the stand-in Ignite service resolvable and bindable under Robolectric. */
public final class IgniteHost {
    public static final String PACKAGE = "com.welsavel.ignite.host";

    public static IgniteHostService register(Application app, String catalogue) {
        System.setProperty("ignite.catalogue", catalogue);
        // setupService creates and starts the service itself, which is why the catalogue is placed
        // in a system property first.
        IgniteHostService service = Robolectric.setupService(IgniteHostService.class);
        ServiceInfo info = new ServiceInfo();
        info.packageName = PACKAGE;
        info.name = IgniteHostService.class.getName();
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = info;
        Intent intent = new Intent("com.welsavel.ignite.cl.IgniteRemoteService");
        // Resolution is registered for the action-only intent. Binding is registered separately
        // below for the explicit intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
        ComponentName component = new ComponentName(PACKAGE, info.name);
        // Binding is keyed on a copy of the intent with the package and class set, so only a bind
        // that names the component explicitly receives service.getBinder().
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(intent).setClassName(PACKAGE, info.name), component, service.getBinder());
        return service;
    }
}
