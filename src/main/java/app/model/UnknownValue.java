/*
 * A Vitals subclass whose constructor only passes null, null, 3, null.
 */
package app.model;

public final class UnknownValue extends Vitals {
    public UnknownValue() {
        super(null, null, 3, null);
    }
}
