/*
 * A Vitals subclass constructed only with null, null, 3, null.
 */
package app.model;

public final class ZeroValue extends Vitals {
    public ZeroValue() {
        super(null, null, 3, null);
    }
}
