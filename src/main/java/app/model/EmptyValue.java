/*
 * A Vitals subclass that only passes null, null, 3, null to its superclass.
 */
package app.model;

public final class EmptyValue extends Vitals {
    public EmptyValue() {
        super(null, null, 3, null);
    }
}
