package app.network

import app.function.Block
import di.Dependency

/**
 * Posts form params to a URL; onSuccess gets the body, onError null.
 */
interface NetworkApi : Dependency {
    fun send(url: String, params: HashMap<String, String>, headers: Map<String, String>, onSuccess: Block, onError: Block, tag: String, timeout: Int)
}
