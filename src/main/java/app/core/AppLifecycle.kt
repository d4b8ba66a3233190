/*
 * Keeps one shared paused flag, set by onPause and onResume; it reads true until onResume first
 * runs.
 */
package app.core

class AppLifecycle {

    companion object {
        private var isAppPaused: Boolean = true

        fun onPause() {
            isAppPaused = true
        }

        fun onResume() {
            isAppPaused = false
        }

        fun getIsAppPaused(): Boolean {
            return isAppPaused
        }
    }
}
