/*
 * Two-level serializer cache: the JVM class selects a per-class TypeArgsSerializerCache, which
 * then memoises the result of compute for the given type arguments.
 */
package serializer.cache

import app.function.ResponseCallback
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.serialization.KSerializer

/**
 * the class which implement the SerializerProvider interface.
 */
class TypeListSerializerCache(
    private val compute: ResponseCallback<KClass<Any>, List<KType>, KSerializer<Any>>
) : SerializerProvider {

    private val cache = ConcurrentHashMap<Class<*>, TypeArgsSerializerCache>()

    override operator fun get(key: KClass<Any>, types: List<KType>): Result<KSerializer<Any>> {
        val jvmKey = key.java
        // putIfAbsent keeps a single inner cache per class even when threads race, so results for
        // one class are not split across instances.
        val argsCache = cache[jvmKey] ?: let {
            val newValue = TypeArgsSerializerCache()
            cache.putIfAbsent(jvmKey, newValue) ?: newValue
        }

        // An empty types list is its own key, separate from any non-empty list.
        return argsCache.computeIfAbsent(types) { compute.invoke(key, types) }
    }
}
