package app.sessiontimer

/**
 * A task that runs from setup until tearDown.
 */
public interface LifecycleTask {
    public fun setup()

    public fun tearDown()
}
