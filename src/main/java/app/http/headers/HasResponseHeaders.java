/*
 * Lets a type expose its ResponseHeaders through a non-null getHeaders.
 */
package app.http.headers;

import org.jetbrains.annotations.NotNull;

public interface HasResponseHeaders {
    @NotNull
    ResponseHeaders getHeaders();
}
