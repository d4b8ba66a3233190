/*
 * Declares the operations DelegatingHttpsConnection forwards to, as one interface that
 * GzipConnectionDelegate implements. Members marked @Override restate methods inherited through
 * HttpConnectionApi and add nullness annotations. The unmarked members add the TLS side: socket
 * factory, hostname verifier, cipher suite and certificates. Accessors use Ssl and Url spellings
 * where the platform uses SSL and URL.
 */
package app.net.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/** Simple API interface for https connections */
public interface HttpsConnectionApi extends HttpConnectionApi {

	/**
	 * Null is not accepted for the factory or, below, the verifier, although either getter may
	 * return null.
	 */
	void setSslSocketFactory(@NonNull SSLSocketFactory socketFactory);

	@Nullable
	SSLSocketFactory getSslSocketFactory();

	void setHostnameVerifier(@NonNull HostnameVerifier verifier);

	@Nullable
	String  getCipherSuite();
	@Nullable
	Certificate[] getLocalCertificates();
	@Override
	@Nullable
	Principal  getLocalPrincipal();
	@Override
	@Nullable
	Principal getPeerPrincipal() throws SSLPeerUnverifiedException;
	@Nullable
	HostnameVerifier getHostnameVerifier();
	/**
	 * Throws SSLPeerUnverifiedException when the peer's identity has not been verified, the same
	 * checked exception HttpsURLConnection declares.
	 */
	@Nullable
	Certificate[]getServerCertificates() throws SSLPeerUnverifiedException;

	/**
	 * The value may be null while the field name may not; setRequestProperty below keeps the same
	 * rule.
	 */
	@Override
	void addRequestProperty(@NonNull String field, @Nullable String newValue);

	@Override
	void connect() throws IOException;

	@Override
	void disconnect();

	@Override
	boolean getAllowUserInteraction();

	@Override
	int getConnectTimeout();

	@Override
	@Nullable
	Object getContent() throws IOException;

	@Override
	@Nullable
	Object getContent(Class[] types) throws IOException;

	@Override
	@Nullable
	String getContentEncoding();

	@Override
	int getContentLength();

	/**
	 * RequiresApi(24) matches Build.VERSION_CODES.N, which the forwarding methods in
	 * DelegatingHttpsConnection use.
	 */
	@Override
	@RequiresApi(24)
	long getContentLengthLong();

	@Override
	@Nullable
	String getContentType();

	@Override
	long getDate();

	@Override
	boolean getDefaultUseCaches();

	@Override
	boolean getDoInput();

	@Override
	boolean getDoOutput();

	@Override
	@Nullable
	InputStream getErrorStream();

	@Override
	@Nullable
	String getHeaderField(int pos);

	@Override
	@Nullable
	String getHeaderField(@Nullable String key);

	@Override
	long getHeaderFieldDate(@NonNull String field, long defaultValue);

	@Override
	int getHeaderFieldInt(@NonNull String field, int defaultValue);

	@Override
	@Nullable
	String getHeaderFieldKey(int position);

	@Override
	@RequiresApi(24)
	long getHeaderFieldLong(@NonNull String name, long defaultValue);

	/**
	 * Returns a raw Map, which DelegatingHttpsConnection passes out as Map<String, List<String>>
	 * through an unchecked conversion; getRequestProperties below does the same.
	 */
	@Override
	@Nullable
	Map getHeaderFields();

	@Override
	long getIfModifiedSince();

	@Override
	@Nullable
	InputStream getInputStream() throws IOException;

	@Override
	boolean getInstanceFollowRedirects();

	@Override
	long getLastModified();

	@Override
	@Nullable
	OutputStream getOutputStream() throws IOException;

	@Override
	@Nullable
	Permission getPermission() throws IOException;

	@Override
	int getReadTimeout();

	/**
	 * Unlike most getters here, the request method is declared never null.
	 */
	@Override
	@NonNull
	String getRequestMethod();

	@Override
	@Nullable
	Map getRequestProperties();

	@Override
	@Nullable
	String getRequestProperty(@NonNull String field);

	@Override
	int getResponseCode() throws IOException;

	@Override
	@Nullable
	String getResponseMessage() throws IOException;

	/**
	 * Nullable here, and DelegatingHttpsConnection.getURL returns it unchanged.
	 */
	@Override
	@Nullable
	URL getUrl();

	@Override
	boolean getUseCaches();

	@Override
	void setAllowUserInteraction(boolean newValue);

	@Override
	void setChunkedStreamingMode(int chunksize);

	@Override
	void setConnectTimeout(int timeoutMillis);

	@Override
	void setDefaultUseCaches(boolean newValue);

	@Override
	void setDoInput(boolean newValue);

	@Override
	void setDoOutput(boolean newValue);

	@Override
	void setFixedLengthStreamingMode(int contentLength);

	@Override
	void setFixedLengthStreamingMode(long contentLength);

	@Override
	void setIfModifiedSince(long newValue);

	@Override
	void setInstanceFollowRedirects(boolean newValue);

	@Override
	void setReadTimeout(int timeoutMillis);

	@Override
	void setRequestMethod(@NonNull String method) throws ProtocolException;

	@Override
	void setRequestProperty(@NonNull String field, @Nullable String newValue);

	@Override
	void setUseCaches(boolean newValue);

	@Override
	boolean usingProxy();
}
