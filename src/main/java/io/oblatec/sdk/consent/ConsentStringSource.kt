package io.oblatec.sdk.consent

// Where the consent string is taken from
internal enum class ConsentStringSource(val value: String) {
    Function("function"),
    Device("device"),
    /**
     * None carries an empty value rather than null, so value is never null.
     */
    None("");
}
