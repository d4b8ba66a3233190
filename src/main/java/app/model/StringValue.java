/*
 * A Vitals subclass passing the given, possibly null, string with null, 2, null.
 */
package app.model;

import org.jetbrains.annotations.Nullable;

public final class StringValue extends Vitals {
    public StringValue(@Nullable String value) {
        super(value, null, 2, null);
    }
}
