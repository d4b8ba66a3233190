package crux

import app.files.FileManager
import app.files.KeyValueStore
import app.network.CryptoProvider
import app.network.LazyCryptoProvider
import app.network.NetworkApi
import app.network.NetworkClient
import di.DependencyProvider
import download.DownloadProxy
import download.Downloader

class ServiceBootstrap {
  companion object {
    /**
     * Runs on every GameBridge construction, binding new implementation objects under their
     * interface types.
     */
    fun initCrossDependency() {
      DependencyProvider.instances.bindInstanceAsSingle(FileManager(), KeyValueStore::class)
      DependencyProvider.instances.bindInstanceAsSingle(NetworkClient(), NetworkApi::class)
      DependencyProvider.instances.bindInstanceAsSingle(LazyCryptoProvider(), CryptoProvider::class)
      DependencyProvider.instances.bindInstanceAsSingle(DownloadProxy(), Downloader::class)
    }
  }

}
