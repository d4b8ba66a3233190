/*
 * Names four header value encodings: raw, double-quoted, URI encoding and Base64.
 */
package app.http.headers;

public enum HeaderEncoding {
    RAW,
    DQUOTES,
    URI_ENCODING,
    BASE64_ENCODING
}
