/*
 * Presents an HttpsURLConnection to callers while sending each overridden method to a
 * HttpsConnectionApi delegate. The first constructor builds that delegate as a
 * GzipConnectionDelegate around the original connection. HttpsStreamHandler creates this wrapper
 * after preparing the wrapped connection, and passes true only when it added Accept-Encoding: gzip
 * itself. The superclass receives only the URL, so request setup, connecting, headers, streams and
 * TLS details all come from the wrapped connection through the delegate. Only methods not
 * overridden here see the inherited superclass state.
 */
package app.net.http;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/** An HttpsURLConnection which delegates to a HttpsConnectionApi */
public class DelegatingHttpsConnection extends HttpsURLConnection {

	/**
	 * Receives every forwarded call. Both constructors store a GzipConnectionDelegate, but the
	 * field has only the interface type. The field is public, so code holding this wrapper can
	 * also reach the delegate directly.
	 */
	public final HttpsConnectionApi delegate;

	/**
	 * Builds the delegate from the same connection and passes auto straight to
	 * GzipConnectionDelegate. HttpsStreamHandler sets auto to true only when gzip was enabled and
	 * no Accept-Encoding header had been set yet.
	 */
	public DelegatingHttpsConnection(final HttpsURLConnection connection, boolean auto) {
		this(connection, new GzipConnectionDelegate(connection, auto));
	}

	/**
	 * Accepts a delegate built elsewhere and reads connection only for its URL. The caller must
	 * pass a delegate that wraps that same connection, since nothing here checks it.
	 */
	public DelegatingHttpsConnection(
			final HttpsURLConnection connection, GzipConnectionDelegate gzipDelegate) {
		// The superclass constructor needs a URL, but getURL below answers from the delegate, so
		// this copy matters only to inherited methods that are not overridden.
		super(connection.getURL());
		this.delegate = gzipDelegate;
	}

	@Override
	public void addRequestProperty(final String field, final String newValue) {
		delegate.addRequestProperty(field, newValue);
	}

	@Override
	public void connect() throws IOException {
		// Connects the wrapped connection. Request properties and streaming modes must be
		// forwarded before this call, because URLConnection rejects those changes once connected.
		delegate.connect();
	}

	@Override
	public void disconnect() {
		delegate.disconnect();
	}

	@Override
	public boolean getAllowUserInteraction() {
		return delegate.getAllowUserInteraction();
	}

	@Override
	public String getCipherSuite() {
		return delegate.getCipherSuite();
	}

	@Override
	public int getConnectTimeout() {
		return delegate.getConnectTimeout();
	}

	@Override
	public Object getContent() throws IOException {
		return delegate.getContent();
	}

	@Override
	public Object getContent(final Class[] types) throws IOException {
		return delegate.getContent(types);
	}

	@Override
	public String getContentEncoding() {
		return delegate.getContentEncoding();
	}

	@Override
	public int getContentLength() {
		return delegate.getContentLength();
	}

	/**
	 * URLConnection gained getContentLengthLong in Android API 24, so the annotation makes lint
	 * flag callers that may run on older devices; getHeaderFieldLong below follows the same rule.
	 */
	@RequiresApi(Build.VERSION_CODES.N)
	@Override
	public long getContentLengthLong() {
		return delegate.getContentLengthLong();
	}

	@Override
	public String getContentType() {
		return delegate.getContentType();
	}

	@Override
	public long getDate() {
		return delegate.getDate();
	}

	@Override
	public boolean getDefaultUseCaches() {
		return delegate.getDefaultUseCaches();
	}

	@Override
	public boolean getDoInput() {
		return delegate.getDoInput();
	}

	@Override
	public boolean getDoOutput() {
		return delegate.getDoOutput();
	}

	@Override
	public InputStream getErrorStream() {
		return delegate.getErrorStream();
	}

	@Override
	public String getHeaderField(final int pos) {
		return delegate.getHeaderField(pos);
	}

	@Override
	public String getHeaderField(final String key) {
		return delegate.getHeaderField(key);
	}

	@Override
	public long getHeaderFieldDate(final String field, final long defaultValue) {
		return delegate.getHeaderFieldDate(field, defaultValue);
	}

	@Override
	public int getHeaderFieldInt(final String field, final int defaultValue) {
		return delegate.getHeaderFieldInt(field, defaultValue);
	}

	@Override
	public String getHeaderFieldKey(final int position) {
		return delegate.getHeaderFieldKey(position);
	}

	@RequiresApi(Build.VERSION_CODES.N)
	@Override
	public long getHeaderFieldLong(final String name, final long defaultValue) {
		return delegate.getHeaderFieldLong(name, defaultValue);
	}

	@Override
	public Map<String, List<String>> getHeaderFields() {
		return delegate.getHeaderFields();
	}

	@Override
	public HostnameVerifier getHostnameVerifier() {
		return delegate.getHostnameVerifier();
	}

	@Override
	public long getIfModifiedSince() {
		return delegate.getIfModifiedSince();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return delegate.getInputStream();
	}

	@Override
	public boolean getInstanceFollowRedirects() {
		return delegate.getInstanceFollowRedirects();
	}

	@Override
	public long getLastModified() {
		return delegate.getLastModified();
	}

	@Override
	public Certificate[] getLocalCertificates() {
		return delegate.getLocalCertificates();
	}

	@Override
	public Principal getLocalPrincipal() {
		return delegate.getLocalPrincipal();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return delegate.getOutputStream();
	}

	@Override
	public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
		return delegate.getPeerPrincipal();
	}

	@Override
	public Permission getPermission() throws IOException {
		return delegate.getPermission();
	}

	@Override
	public int getReadTimeout() {
		return delegate.getReadTimeout();
	}

	@Override
	public String getRequestMethod() {
		return delegate.getRequestMethod();
	}

	@Override
	public Map<String, List<String>> getRequestProperties() {
		return delegate.getRequestProperties();
	}

	@Override
	public String getRequestProperty(final String field) {
		return delegate.getRequestProperty(field);
	}

	@Override
	public int getResponseCode() throws IOException {
		return delegate.getResponseCode();
	}

	@Override
	public String getResponseMessage() throws IOException {
		return delegate.getResponseMessage();
	}

	@Override
	public SSLSocketFactory getSSLSocketFactory() {
		// The interface spells these accessors getSslSocketFactory and setSslSocketFactory, so the
		// platform's SSL-cased methods map onto them here and in setSSLSocketFactory.
		return delegate.getSslSocketFactory();
	}

	@Override
	public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
		return delegate.getServerCertificates();
	}

	@Override
	public URL getURL() {
		// Answers from the delegate, not from the URL given to the superclass constructor.
		return delegate.getUrl();
	}

	@Override
	public boolean getUseCaches() {
		return delegate.getUseCaches();
	}

	@Override
	public void setAllowUserInteraction(final boolean newValue) {
		delegate.setAllowUserInteraction(newValue);
	}

	@Override
	public void setChunkedStreamingMode(final int chunksize) {
		delegate.setChunkedStreamingMode(chunksize);
	}

	@Override
	public void setConnectTimeout(final int timeoutMillis) {
		delegate.setConnectTimeout(timeoutMillis);
	}

	@Override
	public void setDefaultUseCaches(final boolean newValue) {
		delegate.setDefaultUseCaches(newValue);
	}

	@Override
	public void setDoInput(final boolean newValue) {
		delegate.setDoInput(newValue);
	}

	@Override
	public void setDoOutput(final boolean newValue) {
		delegate.setDoOutput(newValue);
	}

	@Override
	public void setFixedLengthStreamingMode(final int contentLength) {
		// The two streaming overloads forward separately, so the int and long forms reach matching
		// delegate methods instead of one calling the other.
		delegate.setFixedLengthStreamingMode(contentLength);
	}

	@Override
	public void setFixedLengthStreamingMode(final long contentLength) {
		delegate.setFixedLengthStreamingMode(contentLength);
	}

	@Override
	public void setHostnameVerifier(final HostnameVerifier hostnameVerifier) {
		delegate.setHostnameVerifier(hostnameVerifier);
	}

	@Override
	public void setIfModifiedSince(final long newValue) {
		delegate.setIfModifiedSince(newValue);
	}

	@Override
	public void setInstanceFollowRedirects(final boolean newValue) {
		delegate.setInstanceFollowRedirects(newValue);
	}

	@Override
	public void setReadTimeout(final int timeoutMillis) {
		delegate.setReadTimeout(timeoutMillis);
	}

	@Override
	public void setRequestMethod(final String method) throws ProtocolException {
		delegate.setRequestMethod(method);
	}

	@Override
	public void setRequestProperty(final String field, final String newValue) {
		delegate.setRequestProperty(field, newValue);
	}

	@Override
	public void setSSLSocketFactory(final SSLSocketFactory sf) {
		delegate.setSslSocketFactory(sf);
	}

	@Override
	public void setUseCaches(final boolean newValue) {
		delegate.setUseCaches(newValue);
	}

	@Override
	public String toString() {
		// Reports the delegate's description, so logs show the delegate rather than this wrapper.
		return delegate.toString();
	}

	@Override
	public boolean usingProxy() {
		return delegate.usingProxy();
	}
}
