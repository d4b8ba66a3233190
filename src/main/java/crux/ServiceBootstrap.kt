/*
 * Binds each of four concrete service objects to an interface class through
 * DependencyProvider.bindInstanceAsSingle, pairing every object with the interface key given
 * beside it.
 */
package crux

import app.files.FileManager
import app.files.KeyValueStore
import app.network.CryptoProvider
import app.network.LazyCryptoProvider
import app.network.NetworkApi
import app.network.VolleyRequestSender
import di.DependencyProvider
import download.DownloadProxy
import download.Downloader

class ServiceBootstrap {
  companion object {
    fun initCrossDependency() {
      // Each call creates new implementation objects, and GameBridge calls this every time one is
      // constructed.
      DependencyProvider.bindInstanceAsSingle(FileManager(), KeyValueStore::class)
      DependencyProvider.bindInstanceAsSingle(VolleyRequestSender(), NetworkApi::class)
      DependencyProvider.bindInstanceAsSingle(LazyCryptoProvider(), CryptoProvider::class)
      DependencyProvider.bindInstanceAsSingle(DownloadProxy(), Downloader::class)
    }
  }

}
