/*
 * Converts severity levels both ways between the library's SeverityLevel enum and OpenTelemetry
 * Java's Severity enum, so OtelLogger can pass levels to the Java API. Each of the 25 cases maps
 * to the constant with the same name, except that UNKNOWN pairs with UNDEFINED_SEVERITY_NUMBER.
 */
package otel

import io.opentelemetry.api.logs.Severity
import logs2.SeverityLevel

/**
 * This is an exhaustive when with no else branch. Adding a SeverityLevel constant will not compile
 * until it is mapped here, and it must also be mapped in convertToOtelKotlin for the round trip.
 */
fun SeverityLevel.convertToOtelJava(): Severity {
    return when(this) {
        // This is the only pair whose names differ.
        SeverityLevel.UNKNOWN -> Severity.UNDEFINED_SEVERITY_NUMBER
        SeverityLevel.TRACE -> Severity.TRACE
        SeverityLevel.TRACE2 -> Severity.TRACE2
        SeverityLevel.TRACE3 -> Severity.TRACE3
        SeverityLevel.TRACE4 -> Severity.TRACE4
        SeverityLevel.DEBUG -> Severity.DEBUG
        SeverityLevel.DEBUG2 -> Severity.DEBUG2
        SeverityLevel.DEBUG3 -> Severity.DEBUG3
        SeverityLevel.DEBUG4 -> Severity.DEBUG4
        SeverityLevel.INFO -> Severity.INFO
        SeverityLevel.INFO2 -> Severity.INFO2
        SeverityLevel.INFO3 -> Severity.INFO3
        SeverityLevel.INFO4 -> Severity.INFO4
        SeverityLevel.WARN -> Severity.WARN
        SeverityLevel.WARN2 -> Severity.WARN2
        SeverityLevel.WARN3 -> Severity.WARN3
        SeverityLevel.WARN4 -> Severity.WARN4
        SeverityLevel.ERROR -> Severity.ERROR
        SeverityLevel.ERROR2 -> Severity.ERROR2
        SeverityLevel.ERROR3 -> Severity.ERROR3
        SeverityLevel.ERROR4 -> Severity.ERROR4
        SeverityLevel.FATAL -> Severity.FATAL
        SeverityLevel.FATAL2 -> Severity.FATAL2
        SeverityLevel.FATAL3 -> Severity.FATAL3
        SeverityLevel.FATAL4 -> Severity.FATAL4
    }
}

/**
 * This is the inverse of convertToOtelJava. For example, WARN3 goes to Severity.WARN3 and comes
 * back as SeverityLevel.WARN3, and UNDEFINED_SEVERITY_NUMBER comes back as UNKNOWN.
 */
fun Severity.convertToOtelKotlin(): SeverityLevel {
    return when(this) {
        Severity.UNDEFINED_SEVERITY_NUMBER -> SeverityLevel.UNKNOWN
        Severity.TRACE -> SeverityLevel.TRACE
        Severity.TRACE2 -> SeverityLevel.TRACE2
        Severity.TRACE3 -> SeverityLevel.TRACE3
        Severity.TRACE4 -> SeverityLevel.TRACE4
        Severity.DEBUG -> SeverityLevel.DEBUG
        Severity.DEBUG2 -> SeverityLevel.DEBUG2
        Severity.DEBUG3 -> SeverityLevel.DEBUG3
        Severity.DEBUG4 -> SeverityLevel.DEBUG4
        Severity.INFO -> SeverityLevel.INFO
        Severity.INFO2 -> SeverityLevel.INFO2
        Severity.INFO3 -> SeverityLevel.INFO3
        Severity.INFO4 -> SeverityLevel.INFO4
        Severity.WARN -> SeverityLevel.WARN
        Severity.WARN2 -> SeverityLevel.WARN2
        Severity.WARN3 -> SeverityLevel.WARN3
        Severity.WARN4 -> SeverityLevel.WARN4
        Severity.ERROR -> SeverityLevel.ERROR
        Severity.ERROR2 -> SeverityLevel.ERROR2
        Severity.ERROR3 -> SeverityLevel.ERROR3
        Severity.ERROR4 -> SeverityLevel.ERROR4
        Severity.FATAL -> SeverityLevel.FATAL
        Severity.FATAL2 -> SeverityLevel.FATAL2
        Severity.FATAL3 -> SeverityLevel.FATAL3
        Severity.FATAL4 -> SeverityLevel.FATAL4
    }
}
