/*
 * Holds one process-wide Context, which is fetched lazily from GameBridge on first use and kept
 * until setContext clears it so that the next read fetches it again.
 */
package crux.bridge

import android.content.Context
import crux.GameBridge

class ContextHolder {
    companion object {
        private var contextValue: Context? = null

        fun getContext(): Context? {
            try {
                if (contextValue == null) {
                    contextValue = GameBridge.instance.context as? Context
                }
            }  catch (e: Exception) {
                GameBridge.instance.bridgeSpecific.analyticsLogException(e)
            }
            return contextValue
        }

        fun setContext() {
            contextValue = null
        }
    }
}
