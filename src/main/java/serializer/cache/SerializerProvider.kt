package serializer.cache

import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.serialization.KSerializer

/**
 * the interface is overridden in TypeListSerializerCache.kt file. Used as a cache for library's serializers that usually have type parameters.
 */
interface SerializerProvider {
    /**
     * Failures come back as a Result instead of being thrown; an empty list is the key when no
     * type arguments are given.
     */
    operator fun get(key: KClass<Any>, types: List<KType> = emptyList()): Result<KSerializer<Any>>
}
