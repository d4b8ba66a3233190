/*
 * Abstract HTTP response exposing the call, status, protocol version, request and response times,
 * headers and a byte channel for the body, while also serving as a coroutine scope. Subclasses
 * supply every one of these values; the class itself only builds the toString text.
 */
package http;

import deferred.CoroutineScope;

import app.http.headers.HasRequestHeaders;
import app.http.headers.HttpProtocolVersion;
import app.http.headers.HttpStatusCode;
import app.http.headers.RequestHeaders;

import app.coroutines.CoroutineContext;

import io.ktor.utils.io.ByteReadChannel;

import app.http.date.GMTDate;

import app.http.call.HttpCall;

import org.jetbrains.annotations.NotNull;

public abstract class HttpResponse implements HasRequestHeaders, CoroutineScope {

    @NotNull
    public abstract HttpCall getCall();

    @NotNull
    public abstract HttpStatusCode getStatus();

    @NotNull
    public abstract HttpProtocolVersion getVersion();

    @NotNull
    public abstract GMTDate getRequestTime();

    @NotNull
    public abstract GMTDate getResponseTime();

    @Override
    @NotNull
    public abstract RequestHeaders getHeaders();

    @NotNull
    public abstract ByteReadChannel getContent();

    @Override
    @NotNull
    public String toString() {
        // Combines the request URL, looked up through HttpRequests, with the status, giving text
        // of the form HttpResponse[url, status].
        return "HttpResponse[" + HttpRequests.getRequest(this).getUrl() + ", " + getStatus() + "]";
    }

    public static void getContent$annotations() {}

    @Override
    @NotNull
    public abstract CoroutineContext getCoroutineContext();
}
