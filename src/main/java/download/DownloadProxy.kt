/*
 * Forwards every download request unchanged to whatever downloader DownloaderHolder supplies at
 * the time of the call.
 */
package download

class DownloadProxy : Downloader {
    override fun download(
        url: String,
        fileName: String,
        directory: String,
        callBack: (String, Map<String, Any>) -> Unit,
        metaData: Map<String, Any>,
    ) {
        DownloaderHolder.downloader.value.download(url, fileName, directory, callBack, metaData)
    }
}
