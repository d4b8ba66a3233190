/*
 * Sends the mediation's HTTP requests as tasks on TaskScheduler. sendRequest wraps its data in a
 * JSON body and posts it as a form, while downloadFile opens the url with no body; both share
 * request. The callback gets the response text for any 2xx status, "HTTP" plus the code for other
 * statuses, and the exception's message when the task throws.
 */
package app.util2

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The mediation's requests, each sent off the calling thread; the answer comes to the callback.
 */
object ServerRequests {
    val instance: ServerRequests
        get() = this

    /**
     * Posts the form field "data" = {"c": controller, "a": action, "d": data}, with the user's
     * hash parameters added to the url's query.
     */
    fun sendRequest(
        url: String,
        controller: String,
        action: String,
        data: Map<String, String>,
        userHashParams: String,
        callback: ConfigCallback
    ) {
        val body = buildJsonObject {
            put("c", controller)
            put("a", action)
            put("d", buildJsonObject { data.forEach { (key, value) -> put(key, JsonPrimitive(value)) } })
        }
        // Appends the hash parameters with ? or &, depending on whether url already has a query.
        // For example, "h/x?a=1" with "gi=q" gives "h/x?a=1&gi=q".
        val target = if (userHashParams.isEmpty()) url else url + (if (url.contains("?")) "&" else "?") + userHashParams
        // The whole JSON text is URL-encoded in UTF-8 as one field, so {"c":"ads"} is sent as
        // data=%7B%22c%22%3A%22ads%22%7D.
        request(target, "data=" + URLEncoder.encode(body.toString(), "UTF-8"), callback)
    }

    fun downloadFile(url: String, callback: ConfigCallback) = request(url, null, callback)

    private fun request(url: String, form: String?, callback: ConfigCallback) {
        // The second lambda receives what the task throws, such as a connect or read timeout, and
        // passes on its message, which may be null.
        TaskScheduler.executeTask({
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                // Without a form, the connection keeps its default GET method.
                if (form != null) {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                    connection.outputStream.use { it.write(form.toByteArray()) }
                }
                // Any 2xx status is success; for example, 204 / 100 gives 2.
                if (connection.responseCode / 100 == 2) {
                    callback.onSuccess(connection.inputStream.bufferedReader().readText())
                } else {
                    callback.onFailure("HTTP ${connection.responseCode}")
                }
            } finally {
                // Runs after success, after an HTTP failure, and before any thrown error leaves
                // the task.
                connection.disconnect()
            }
        }, { callback.onFailure(it.message) })
    }
}

typealias BackgroundRequests = ServerRequests
