// Stand-in for androidx.lifecycle's ProcessLifecycleOwner (lifecycle-process, an AAR no registry
// serves as a jar): the app's lifecycle as a whole, CREATED once the process starts, STARTED while
// an activity is started, RESUMED while one is resumed. ProcessLifecycleInitializer, a provider in
// the manifest, hooks it to the activities at start, as the library's own initializer does.
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();

    public static LifecycleOwner get() {
        return INSTANCE;
    }

    private final ProcessLifecycle lifecycle = new ProcessLifecycle(this);
    private int startedCount;
    private int resumedCount;
    private Application application;

    private ProcessLifecycleOwner() {
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    static void init(Context context) {
        INSTANCE.attach((Application) context.getApplicationContext());
    }

    /** A new application (a new process) starts the lifecycle again from CREATED. */
    private void attach(Application application) {
        if (this.application == application) return;
        this.application = application;
        startedCount = 0;
        resumedCount = 0;
        lifecycle.start();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { }

            @Override public void onActivityStarted(Activity activity) {
                if (++startedCount == 1) lifecycle.handle(Lifecycle.Event.ON_START);
            }

            @Override public void onActivityResumed(Activity activity) {
                if (++resumedCount == 1) lifecycle.handle(Lifecycle.Event.ON_RESUME);
            }

            @Override public void onActivityPaused(Activity activity) {
                if (--resumedCount == 0) lifecycle.handle(Lifecycle.Event.ON_PAUSE);
            }

            @Override public void onActivityStopped(Activity activity) {
                if (--startedCount == 0) lifecycle.handle(Lifecycle.Event.ON_STOP);
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }

            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    /** A small registry: observers are brought up to the current state and told each event. */
    private static final class ProcessLifecycle extends Lifecycle {
        private final LifecycleOwner owner;
        private final Map<Object, LifecycleEventObserver> observers = new LinkedHashMap<>();
        private State state = State.INITIALIZED;

        ProcessLifecycle(LifecycleOwner owner) {
            this.owner = owner;
        }

        @Override
        public void addObserver(LifecycleObserver observer) {
            LifecycleEventObserver adapted = Lifecycling.lifecycleEventObserver(observer);
            observers.put(observer, adapted);
            State reached = State.INITIALIZED;
            while (reached.compareTo(state) < 0 && observers.containsKey(observer)) {
                Event up = Event.upFrom(reached);
                adapted.onStateChanged(owner, up);
                reached = up.getTargetState();
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        void start() {
            state = State.INITIALIZED;
            handle(Event.ON_CREATE);
        }

        void handle(Event event) {
            state = event.getTargetState();
            for (LifecycleEventObserver o : new ArrayList<>(observers.values())) o.onStateChanged(owner, event);
        }
    }
}
