/*
 * Records a throwable as exception type, message and stack trace attributes on an attribute sink,
 * choosing between the full printed trace and a truncated one.
 */
package app.otel.internal;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionAttributeSetter implements EventSink {
    public final boolean includeStackTrace;

    public ExceptionAttributeSetter(boolean includeStackTrace) {
        this.includeStackTrace = includeStackTrace;
    }

    public static String stackTraceString(final Throwable throwable) {
        final StringWriter stringWriter = new StringWriter();
        // Closing the PrintWriter flushes it, so the text is complete before toString reads it.
        try (PrintWriter printWriter = new PrintWriter(stringWriter)) {
            throwable.printStackTrace(printWriter);
        }
        return stringWriter.toString();
    }

    public static String truncatedStackTrace(Throwable throwable, int i) {
        return new TruncatedStackTrace(throwable, i).format();
    }

    @Override
    public void setExceptionAttributes(EventSink.AttributeSink attributeSink, Throwable throwable, int i) {
        // getCanonicalName is null for anonymous and local classes, in which case no type
        // attribute is set; a null message is likewise skipped.
        String canonicalName = throwable.getClass().getCanonicalName();
        if (canonicalName != null) {
            attributeSink.setAttribute(EventSink.EXCEPTION_TYPE, canonicalName);
        }
        String message = throwable.getMessage();
        if (message != null) {
            attributeSink.setAttribute(EventSink.EXCEPTION_MESSAGE, message);
        }
        attributeSink.setAttribute(EventSink.EXCEPTION_STACKTRACE, this.includeStackTrace ? stackTraceString(throwable) : truncatedStackTrace(throwable, i));
    }
}
