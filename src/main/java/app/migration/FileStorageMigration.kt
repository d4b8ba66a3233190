/*
 * Migration 8 reorganises file storage by language, taking the language code from the first stored
 * "settings-" entry. It then lists the directories under the first root entry. Synced directories
 * get their first file copied into a language-suffixed sibling directory with an expiry suffix,
 * and the old directory is removed. Other directories get their first file renamed in place with
 * the same suffix. Any exception wipes the whole file storage.
 */
package app.migration

import app.storage.StorageHolder
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import parser.JsonDefaults
import parser.JsonParser
import storage2.FileStorage
import time.DateTime

class FileStorageMigration(
    storageHolder: StorageHolder,
    val jsonParser: JsonParser,
    val fileStorage: FileStorage
) : StorageMigration(storageHolder, 8) {

    override fun migrate() {
        // Failures anywhere below, including JSON decoding, fall through to the catch, which calls
        // rmAll.
        try {
            val settingsEntries = storageHolder.usercentricsKeyValueStorage.getStringWithKeyStartingWith("settings-")
            if (settingsEntries.isEmpty()) {
                return
            }

            // Only the first matching entry is used; any other "settings-" entries are ignored.
            val actualSettingsString = settingsEntries.entries.first().value

            if (actualSettingsString.isBlank()) {
                return
            }

            val settingsObject = JsonDefaults.json.decodeFromString<JsonObject>(actualSettingsString)
            val actualLanguageCode = settingsObject["language"]?.jsonPrimitive?.content

            // Without a language code the destination directory names can't be built, so nothing
            // is moved.
            if (actualLanguageCode.isNullOrBlank()) {
                // can't renamed directories. stop migration
                return
            }

            val rootFiles = fileStorage.ls("")
            if (rootFiles.isNullOrEmpty()) {
                return
            }

            // Only the first root entry is processed; other roots stay as they are.
            val rootKey = rootFiles.first()
            val subTree = fileStorage.ls(rootKey)
            if (subTree.isNullOrEmpty()) {
                return
            }

            // Each child directory is handled by name: names in syncedDirectories are moved, every
            // other name is archived.
            subTree.forEach { directoryName ->
                if (directoryName in syncedDirectories) {
                    moveFileToLanguageDir("$rootKey/$directoryName", actualLanguageCode)
                } else {
                    archiveFirstFile("$rootKey/$directoryName")
                }
            }
        } catch (error: Exception) {
            // clean file storage
            fileStorage.rmAll()
        }
    }

    /**
     * Example: if expiryTimestamp returns T, the suffix is "@#$T", appended directly to a file
     * name.
     */
    fun timestampSuffix(): String {
        return "@#$" + expiryTimestamp()
    }

    /**
     * Expiry is the current time plus 1800 seconds, as a timestamp.
     */
    fun expiryTimestamp(): Long {
        // + 30 minutes
        return DateTime().addSeconds(1800).timestamp()
    }

    /**
     * Renames the first file in the ls result of the given directory
     * by appending the expiry timestamp suffix to its name.
     */
    fun archiveFirstFile(path: String) {
        // Only the first listed file is renamed; copy then rm acts as the rename.
        val lsResult = fileStorage.ls(path)
        if (lsResult.isNullOrEmpty()) {
            return
        }

        val fileName = lsResult.firstOrNull() ?: return
        val sourceFile = "$path/$fileName"
        val destinationPath = "$path/$fileName${timestampSuffix()}"
        // copy file to the timestamped path
        fileStorage.copy(sourceFile, destinationPath)
        // remove source file
        fileStorage.rm(sourceFile)
    }

    /**
     * Add to new structure
     * @param path ex: <root>/settings
     * @param languageCode: ex: it
     */
    fun moveFileToLanguageDir(path: String, languageCode: String) {
        val lsResult = fileStorage.ls(path)
        if (lsResult.isNullOrEmpty()) {
            return
        }

        // Example: path "<root>/settings" with language "it" gives "<root>/settings-it".
        val destinationDirectory = "$path-$languageCode"

        val fileName = lsResult.firstOrNull() ?: return
        val sourceFile = "$path/$fileName"
        // Example: file "data" becomes "<root>/settings-it/data@#$T", where T is the expiry
        // timestamp.
        val destinationFile = "$destinationDirectory/$fileName${timestampSuffix()}"
        // make destination directory
        fileStorage.mkdir(destinationDirectory)
        // move file to destination directory
        fileStorage.copy(sourceFile, destinationFile)
        // remove the source directory
        fileStorage.rmdir(path)
    }

    /**
     * Directory names whose content is moved into language-specific directories; every other name
     * is archived in place.
     */
    val syncedDirectories = listOf(
        "settings",
        "aggregator",
        "translations",
        "tcf-declarations"
    )
}
