package download

import di.Dependency

/**
 * Downloads url into directory/fileName under the app_flutter folder, then calls callBack with
 * the content and metaData.
 */
interface Downloader : Dependency {
    fun download(
        url: String,
        fileName: String,
        directory: String,
        callBack: (String, Map<String, Any>) -> Unit,
        metaData: Map<String, Any>,
    )
}

object DownloaderHolder {
    val downloader: Lazy<Downloader> = lazy { DownloadManager() }
}
