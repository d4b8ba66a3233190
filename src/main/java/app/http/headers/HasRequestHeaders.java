/*
 * Lets a type expose its RequestHeaders through a non-null getHeaders.
 */
package app.http.headers;

import org.jetbrains.annotations.NotNull;

public interface HasRequestHeaders {
    @NotNull
    RequestHeaders getHeaders();
}
