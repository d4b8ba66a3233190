/*
 * Gathers event parameters into a single Bundle through typed param overloads. Each call writes
 * its key straight into that Bundle, so a repeated key keeps only its last value.
 */
package app.analytics

import android.os.Bundle

public class EventParams() {

    public val bundle: Bundle = Bundle()

    public fun param(key: String, value: Double) {
        bundle.putDouble(key, value)
    }

    public fun param(key: String, value: Long) {
        bundle.putLong(key, value)
    }

    public fun param(key: String, value: Bundle) {
        bundle.putBundle(key, value)
    }

    public fun param(key: String, value: String) {
        bundle.putString(key, value)
    }

    public fun param(key: String, value: Array<Bundle>) {
        bundle.putParcelableArray(key, value)
    }

}
