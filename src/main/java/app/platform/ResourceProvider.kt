package app.platform

/**
 * Looks resources up by name and reads strings by id.
 */
interface ResourceProvider {
    fun getIdentifier(name: String?, defType: String?, defPackage: String?): Int

    fun getString(id: Int): String
}
