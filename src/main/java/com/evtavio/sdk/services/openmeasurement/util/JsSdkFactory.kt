/*
 * Reads the bundled OM SDK JavaScript from the app assets as a UTF-8 string, logging and
 * rethrowing any IOException.
 */
package com.evtavio.sdk.services.openmeasurement.util

import android.content.Context

import com.evtavio.sdk.interfaces.utility.IAMDebug

import java.io.IOException
import java.io.InputStream

internal object JsSdkFactory {
    private const val FILE_NAME = "omsdk/omsdk-v1.js"

    fun getJsSdk(context: Context, amDebug: IAMDebug): String {
        try {
            val inputStream: InputStream = context.assets.open(FILE_NAME)
            return inputStream.use {
                // The buffer is sized by available(), and only the bytesRead count is decoded, so
                // a short read gives a shorter string.
                val buffer = ByteArray(inputStream.available())
                val bytesRead = inputStream.read(buffer)

                String(buffer, 0, bytesRead, Charsets.UTF_8)
            }
        } catch (e: IOException) {
            amDebug.log("Examplecorp OpenMeasurement, Failed to load OM SDK JS.")
            throw e;
        }
    }
}
