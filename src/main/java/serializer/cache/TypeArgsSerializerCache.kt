/*
 * Memoises one serializer result per list of type arguments, storing failures as well as
 * successes.
 */
package serializer.cache

import app.function.Action
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KType
import kotlinx.serialization.KSerializer

/**
 * Caches serializer results per list of type arguments.
 */
class TypeArgsSerializerCache {

    private val cache = ConcurrentHashMap<List<TypeWrapper>, Result<KSerializer<Any>>>()

    fun computeIfAbsent(types: List<KType>, producer: Action<KSerializer<Any>>): Result<KSerializer<Any>> {
        val typesWrapperList = types.map { TypeWrapper(it) }
        return cache[typesWrapperList] ?: let {
            // A throwing producer becomes Result.failure and is cached, so the same type list
            // never reruns it. Racing threads may both run it, and putIfAbsent keeps the first
            // result.
            val newValue = try {
                Result.success(producer.invoke())
            } catch (t: Throwable) {
                Result.failure(t)
            }

            cache.putIfAbsent(typesWrapperList, newValue) ?: newValue
        }
    }
}
