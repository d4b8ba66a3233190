/*
 * Builds the URL with an encoded query, sends the request over HttpURLConnection and wraps the
 * response text or an error in a DataState. The calling thread blocks for up to the connect and
 * read timeouts.
 */
package requests

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import tech.jalvalor.core_sdk.network.DataState

/** One blocking HTTP call; the body is sent as JSON text. A failure comes back in error. */
fun ApiRequest(
    fullUrl: String, method: String, headers: Map<String, String>?, queryParams: Map<String, String>?, body: Any?,
): DataState<String> = try {
    // Only values are URL-encoded, and keys go in as given. An empty map gives an empty string,
    // which leaves the URL without a "?".
    val query = queryParams?.entries?.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
    val connection = URL(if (query.isNullOrEmpty()) fullUrl else "$fullUrl?$query").openConnection() as HttpURLConnection
    connection.requestMethod = method
    connection.connectTimeout = 10_000
    connection.readTimeout = 10_000
    headers?.forEach { (name, value) -> connection.setRequestProperty(name, value) }
    if (body != null) {
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        // body.toString() is encoded as UTF-8 by Kotlin's default toByteArray.
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
    }
    val code = connection.responseCode
    // Any status outside 200..299 becomes an error such as "HTTP 404", and the error body is not
    // read.
    if (code in 200..299) DataState(connection.inputStream.bufferedReader().use { it.readText() })
    else DataState(error = "HTTP $code")
} catch (t: Throwable) {
    // Timeouts, malformed URLs and I/O failures also end up as an error string.
    DataState(error = t.toString())
}
