/*
 * Wraps a CruxHolder, a ComponentName and an IBinder in a Runnable, so handleServiceConnected runs
 * later on whatever thread executes it; VersionResolveTask posts it to the main-thread handler
 * after setting the service version.
 */
package auth;

import android.content.ComponentName;
import android.os.IBinder;

public final class ServiceConnectedTask implements Runnable {
    public final CruxHolder component;
    public final ComponentName name;
    public final IBinder binder;

    public ServiceConnectedTask(CruxHolder component, ComponentName name, IBinder binder) {
        this.component = component;
        this.name = name;
        this.binder = binder;
    }

    @Override
    public final void run() {
        this.component.handleServiceConnected(this.name, this.binder);
    }
}
