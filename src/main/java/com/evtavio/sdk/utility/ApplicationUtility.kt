package com.evtavio.sdk.utility

import android.annotation.SuppressLint
import android.net.Uri
import com.evtavio.sdk.interfaces.utility.IAMDebug
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * A utility class with common application methods.
 */
class ApplicationUtility {
    companion object {
        /**
         * Splits a given URL into its origin and path components.
         *
         * @param url The input URL string that needs to be split.
         * @return A [Pair] containing the split URL components
         *         where `first` is the base URL with scheme and host, and `second` is the
         *         remaining part after the origin.
         */
        fun splitURL(url: String): Pair<String, String> {
            val parsedURL = Uri.parse(url)
            val scheme = parsedURL.scheme
            val host = parsedURL.authority
            val origin = "$scheme://$host"
            // This expects the url to begin exactly with the rebuilt origin; otherwise the path is
            // cut at the wrong offset.
            val path = url.substring(origin.length)
            return Pair(origin, path)

        }


        @SuppressLint("SimpleDateFormat")
        fun getCurrentIso8601Timestamp(): String {
            // Date String
            val dataFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            // Both formatters use the device time zone, so the date and the offset describe the
            // same zone.
            dataFormat.timeZone = TimeZone.getDefault()
            val datePart = dataFormat.format(Date())
            // Time Zone
            val gmtFormat = SimpleDateFormat("Z")
            gmtFormat.timeZone = TimeZone.getDefault()
            // "Z" yields +hhmm; inserting a colon at index 3 gives the ISO form, e.g. "+0530"
            // becomes "+05:30".
            val gmtDiff = StringBuilder(gmtFormat.format(Date())).insert(3, ":").toString()

            return "$datePart$gmtDiff"
        }


        /**
         * Hashes a given input string using a specified hashing algorithm.
         *
         * @param type The name of the hashing algorithm.
         * @param input The input string to be hashed.
         * @return The hashed string in hexadecimal format. If an error occurs, an empty string is returned.
         */
        fun hashString(type: String, input: String, amDebug: IAMDebug): String {
            // Kotlin's toByteArray encodes UTF-8. An unknown algorithm name lands in the catch and
            // returns an empty string.
            return try {
                val bytes = MessageDigest
                    .getInstance(type)
                    .digest(input.toByteArray())
                // Each byte becomes two lowercase hex digits, so an MD5 digest is 32 characters.
                bytes.joinToString("") {
                    "%02x".format(it)
                }
            } catch (e: Exception) {
                amDebug.log("An error occurred while hashing the input: ${e.message}")
                ""
            }
        }
    }
}
