/*
 * A Vitals subclass that only passes null, null, 3, null upward.
 */
package app.model;

public final class NoneValue extends Vitals {
    public NoneValue() {
        super(null, null, 3, null);
    }
}
