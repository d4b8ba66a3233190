/*
 * Implements ResourceProvider by forwarding identifier lookups and string reads to the resources
 * of the Context given at construction.
 */
package app.platform

import android.annotation.SuppressLint
import android.content.Context

class ContextResourceProvider(private val context: Context): ResourceProvider {

    @SuppressLint("DiscouragedApi")
    override fun getIdentifier(name: String?, defType: String?, defPackage: String?): Int {
        return context.resources.getIdentifier(name, defType, defPackage)
    }

    override fun getString(id: Int): String = context.resources.getString(id)

}
