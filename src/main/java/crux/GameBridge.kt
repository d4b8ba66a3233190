/*
 * Constructing a bridge stores its arguments, applies env to the shared config, makes itself the
 * companion instance and then registers services.
 */
package crux

class GameBridge(gameId: String, cli: String, bridgeSpecific: SessionConfig, env: String) {
  var gameId: String = ""
  var cli: String = ""
  var bridgeSpecific: SessionConfig
  private val config = BridgeConfig()
  var context: Any? = null
    private set

  companion object {
    /**
     * Holds the most recently constructed bridge, and reading it before any bridge is built
     * throws.
     */
    lateinit var instance: GameBridge
  }

  init {
    this.gameId = gameId
    this.cli = cli
    this.bridgeSpecific = bridgeSpecific
    config.load(env)
    instance = this
    ServiceBootstrap.initCrossDependency()
  }

  fun setContext(c: Any) {
    context = c
  }
}
