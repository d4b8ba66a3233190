/*
 * Fetches a URL on the IO dispatcher and saves the body as directory/fileName under the
 * KeyValueStore's identifier. It then reads the saved file back as text and hands it to the
 * callback along with the caller's metaData. Nothing is delivered when the network is down, when
 * the response is not HTTP 200, or when an exception occurs. Exceptions are logged and reported to
 * analytics.
 */
package download

import app.files.KeyValueStore
import app.utils.CruxLogger
import app.utils.NetworkStatus
import crux.GameBridge as Crux
import di.DependencyProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

class DownloadManager : Downloader {
    lateinit var _fileManager: KeyValueStore

    init {
        _fileManager = DependencyProvider.getInstance(KeyValueStore::class)
    }

    override fun download(
        url: String,
        fileName: String,
        directory: String,
        callBack: (String, Map<String, Any>) -> Unit,
        metaData: Map<String, Any>,
    ) {
        if (!NetworkStatus.isNetworkAvailable()) {
            return
        }

        // Each call starts its own scope, so the caller gets no Job to await or cancel, and the
        // callback runs on an IO thread.
        CoroutineScope(Dispatchers.Default).launch {
            withContext(Dispatchers.IO) {
                // Checked again because the network may drop between the call and the coroutine
                // starting.
                if (!NetworkStatus.isNetworkAvailable()) {
                    return@withContext
                }
                val urlConnection: HttpURLConnection = URL(url).openConnection() as HttpURLConnection
                try {
                    urlConnection.connect()
                    if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                        val inputStream = urlConnection.inputStream
                        val folder = File(_fileManager.identifier, directory)
                        if (!folder.exists()) {
                            folder.mkdirs()
                        }
                        val file = File(folder, fileName)
                        // The stream is opened without append mode, so an existing file of the
                        // same name is overwritten.
                        val outputStream = FileOutputStream(file)
                        outputStream.use { inputStream!!.copyTo(it) }
                        val text = file.readText()
                        // The connection is released before handing the content to the callback
                        urlConnection.disconnect()
                        callBack.invoke(text, metaData)
                    }
                } catch (e: Exception) {
                    CruxLogger.error("crux.downloadManager.android", "Exception in fetchJsonFile : $e")
                    Crux.instance.bridgeSpecific.analyticsLogException(e)
                } finally {
                    urlConnection.disconnect()
                }
            }
        }
    }
}
