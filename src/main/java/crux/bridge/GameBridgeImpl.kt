/*
 * Stores string values per key as JSON files under app_flutter/crux, next to the app's files
 * directory. On a read with no stored file, it falls back to shared preferences. It also forwards
 * tracking, analytics and build queries to the game-specific object on CruxBridge.accessor. Both
 * storage methods build their paths from ContextHolder, so they do nothing while no Context is
 * available.
 */
package crux.bridge

import android.content.Context
import android.content.SharedPreferences
import crux.GameBridge
import crux.SessionConfig
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import R.CruxBridge

class GameBridgeImpl(var game_id: String) : SessionConfig() {
    val tag = "crux.BridgeSpecific"
    var flutterDocumentDir: String = ""

    /**
     * Name of the shared-preferences file used by the read fallback; for example, game_id "chess"
     * gives "Crux.chess".
     */
    fun getSharedPrefsName(): String {
        return "Crux.${game_id}"
    }

    override fun loadFromLocalStorage(key: String): String {
        // Stays empty when there is no Context, on any error other than a missing file, or when
        // the fallback has no entry.
        var result:String = ""

        try {
            // The parent of filesDir, which is the app data root; it is null when no Context is
            // available, and then the read is skipped.
            val bestPracticeAppDir= (((ContextHolder.getContext()?.filesDir )?.parentFile)?.absolutePath)

            if(bestPracticeAppDir != null) {
                // For example, key "settings" reads <root>/app_flutter/crux/settings.json, which
                // is the same path that setToLocalStorage writes.
                val fileName = "$bestPracticeAppDir/app_flutter/crux/$key.json"
                val file = File(fileName)
                val fileInputStream = FileInputStream(file)
                val bufferedReader = BufferedReader(InputStreamReader(fileInputStream))
                val stringBuilder = StringBuilder()

                stringBuilder.append(bufferedReader.readText())

                bufferedReader.close()

                result = stringBuilder.toString()
            }
        } catch (e: FileNotFoundException) {
            // No stored file yet: fall back to shared preferences
            if (ContextHolder.getContext() != null) {
                val sharePref: SharedPreferences? = ContextHolder.getContext()?.getSharedPreferences(
                    getSharedPrefsName(),
                    Context.MODE_PRIVATE
                )
                if (sharePref != null) {
                    result = sharePref.getString(key, "").toString()
                }
            }
        }  catch (e: Exception) {
            GameBridge.instance.bridgeSpecific.analyticsLogException(e)
            CruxBridge.accessor.log.error(message = "error in loadFromLocalStorage Error : $e")
        }

        return result
    }

    override fun setToLocalStorage(key: String, data: String) {
        try {
            val bestPracticeAppDir= (ContextHolder.getContext()?.filesDir)?.parentFile?.absolutePath

            if(bestPracticeAppDir != null) {
                val folder = File("$bestPracticeAppDir/app_flutter/crux/")
                // mkdirs creates every missing parent folder, so the first write succeeds before
                // the folder exists.
                if (!folder.exists()) {
                    folder.mkdirs()
                }

                val file = File(folder,"$key.json")
                if (!file.exists()) {
                    file.createNewFile()
                }
                // Passing append=false truncates the file, so each write replaces the whole
                // previous value for that key.
                val fOut = FileOutputStream(file, false)
                val out = BufferedWriter(OutputStreamWriter(fOut))
                out.write(data)
                out.close()
            }
        } catch (e: Exception) {
            CruxBridge.accessor.log.error(tag, " error in setToLocalStorage for key, data : $key, $data. Error : $e")
            GameBridge.instance.bridgeSpecific.analyticsLogException(e)
        }
    }

    override fun getFlutterDocumentDirPath(): String {
        // This reads the context straight from GameBridge rather than through ContextHolder, and
        // the cast throws if it is not a Context.
        val context = (GameBridge.instance.context as Context)
        // The path is computed once and cached in flutterDocumentDir, so later calls return the
        // stored path directly.
        if (flutterDocumentDir != "") {
            return flutterDocumentDir
        }

        flutterDocumentDir =  context.filesDir.parentFile.absolutePath
        CruxBridge.accessor.log.info(tag, "Directory info: $flutterDocumentDir")
        return flutterDocumentDir
    }

    override fun trackCounter(k: String, p: String, c: String, o: String, f: String, g: String, s: String, co: String, oppId: String) {
        val accessor = CruxBridge.accessor
        // Uses the track module when it is enabled; otherwise the game-specific object receives
        // the same nine arguments.
        if (accessor.modules.track.isModuleEnable) {
            accessor.modules.track.trackCounter(k, p, c, o, f, g, s, co, oppId)
        } else {
            accessor.gameSpecificObj.trackCounter(k, p, c, o, f, g, s, co, oppId)
        }
    }

    override fun analyticsLogEvent(name: String, map: Map<String, String>?) {
        CruxBridge.accessor.gameSpecificObj.analyticsLogEvent(name, map)
    }

    override fun analyticsLogException(o: Any?) {
        CruxBridge.accessor.gameSpecificObj.analyticsLogException(o)
    }

    override fun getFlutterGameShortName(): String {
        return CruxBridge.accessor.gameSpecificObj.getFlutterGameShortName()
    }

    override fun getBuildNumber(): String {
        return CruxBridge.accessor.gameSpecificObj.getBuildNumber()
    }

    /**
     * Calls value only when k is absent, then stores and returns its result. If k is present, even
     * when it maps to null, the stored value is returned and value is not called. For example,
     * with map {a=1}, putIfAbsent(map, "a") { 2 } returns 1 and leaves the map unchanged.
     */
    inline fun <K, V> putIfAbsent(map: MutableMap<K, V>, k: K, value: () -> V): V? {
        return if (!map.containsKey(k)) {
            val result = value.invoke()
            map.put(k, result)
            result
        } else {
            map.get(k)
        }
    }
}
