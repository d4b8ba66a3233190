package app.serialization

import Qf.ListSerializer
import Qf.serializer
import Uf.JsonTransformingSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

/**
 * Reads a list of strings that may also be given as a single value,
 * wrapping a lone element into a one-element array.
 */
object ListOrSingleSerializer : JsonTransformingSerializer<List<String>>(
    tSerializer = ListSerializer(elementSerializer = String.serializer()),
) {
    /**
     * A bare string such as "a" is wrapped as ["a"]; an array passes through unchanged, so both
     * forms decode to List<String>.
     */
    override fun transformDeserialize(element: JsonElement): JsonElement {
        return if (element is JsonArray) element else JsonArray(listOf(element))
    }
}
