/*
 * Base for routers; logs a debug message when a method name is not recognised.
 */
package crux.bridge

import R.CruxBridge

open class BaseRouter() {
    val tag = "crux.BaseRouter"

    fun logInvalidMethod(method: String) {
        CruxBridge.accessor.log.debug(tag, "called with invalid method : $method")
    }

}
