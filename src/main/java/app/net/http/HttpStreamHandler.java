/*
 * Adapts a wrapped URLStreamHandler for plain HTTP on port 80. It finds that handler's
 * openConnection methods by reflection and turns each HttpURLConnection into a prepared
 * GzipHttpConnection.
 */
package app.net.http;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class HttpStreamHandler extends BaseStreamHandler {

    public HttpStreamHandler(URLStreamHandler handler) {
        super(handler);
    }

    @Override
    public Method getOpenConnectionMethod(Class clazz) throws NoSuchMethodException {
        // getDeclaredMethod searches only the handler's own class, not its superclasses;
        // setAccessible lets the protected method be invoked.
        Method method = handler.getClass().getDeclaredMethod("openConnection", clazz);
        method.setAccessible(true);
        return method;
    }

    @Override
    public Method getProxyOpenConnectionMethod(Class clazz, Class proxyClazz)
            throws NoSuchMethodException {
        Method method = handler.getClass().getDeclaredMethod("openConnection", clazz, proxyClazz);
        method.setAccessible(true);
        return method;
    }

    @Override
    public URLConnection configureConnection(URLConnection connection) {
        // Other connection types return unchanged and skip prepareConnection.
        if (!(connection instanceof HttpURLConnection)) {
            return connection;
        }
        prepareConnection(connection);
        if (gzipEnabled && !connection.getRequestProperties().containsKey("Accept-Encoding")) {
            // Only add Accept-Encoding if it has not already been set
            connection.setRequestProperty("Accept-Encoding", "gzip");
            // True marks that this code added the gzip header; a caller-set Accept-Encoding or
            // disabled gzip yields false.
            return new GzipHttpConnection((HttpURLConnection) connection, true);
        } else {
            return new GzipHttpConnection((HttpURLConnection) connection, false);
        }
    }

    @Override
    public int getDefaultPort() {
        return 80;
    }
}
