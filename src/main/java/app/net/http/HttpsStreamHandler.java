/*
 * Adapts a wrapped URLStreamHandler for HTTPS on port 443. It finds openConnection by reflection
 * and wraps each HttpsURLConnection in a prepared DelegatingHttpsConnection, handling gzip as
 * HttpStreamHandler does.
 */
package app.net.http;

import java.lang.reflect.Method;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.net.ssl.HttpsURLConnection;

public final class HttpsStreamHandler extends BaseStreamHandler {

    public HttpsStreamHandler(URLStreamHandler handler) {
        super(handler);
    }

    @Override
    public Method getOpenConnectionMethod(Class clazz) throws NoSuchMethodException {
        // The lookup starts at the handler's superclass, since getDeclaredMethod ignores inherited
        // methods. If the direct superclass does not declare openConnection, this throws
        // NoSuchMethodException.
        Method method = handler.getClass()
                .getSuperclass()
                .getDeclaredMethod("openConnection", clazz);
        method.setAccessible(true);
        return method;
    }

    @Override
    public Method getProxyOpenConnectionMethod(Class clazz, Class proxyClazz)
            throws NoSuchMethodException {
        Method method = handler.getClass()
                .getSuperclass()
                .getDeclaredMethod("openConnection", clazz, proxyClazz);
        method.setAccessible(true);
        return method;
    }

    @Override
    public URLConnection configureConnection(URLConnection connection) {
        // Connections that are not HTTPS pass through unwrapped and unprepared.
        if (!(connection instanceof HttpsURLConnection)) {
            return connection;
        }
        prepareConnection(connection);
        // For example, with gzipEnabled and no header yet, the request gains Accept-Encoding: gzip
        // and the wrapper gets true. A header already present is left alone and the wrapper gets
        // false.
        if (gzipEnabled && !connection.getRequestProperties().containsKey("Accept-Encoding")) {
            // Only add Accept-Encoding if it has not already been set
            connection.setRequestProperty("Accept-Encoding", "gzip");
            return new DelegatingHttpsConnection((HttpsURLConnection) connection, true);
        } else {
            return new DelegatingHttpsConnection((HttpsURLConnection) connection, false);
        }
    }

    @Override
    public int getDefaultPort() {
        return 443;
    }
}
