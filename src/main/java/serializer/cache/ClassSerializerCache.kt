/*
 * Memoises one serializer lookup per JVM class, computing it with the supplied block on the first
 * request for that class.
 */
package serializer.cache

import app.function.Block
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer

/**
 * the class which implement the SerializerCache interface.
 */
class ClassSerializerCache(private val compute: Block<KClass<Any>, KSerializer<Any>?>) : SerializerCache {

    private val cache = ConcurrentHashMap<Class<*>, SerializerHolder>()

    override operator fun get(key: KClass<Any>): KSerializer<Any>? {
        val jvmKey = key.java
        // On a miss, racing threads may each run compute, but putIfAbsent keeps the first stored
        // holder. A null result is cached as well.
        return (cache[jvmKey] ?: let {
            val newValue = SerializerHolder(compute.invoke(key))
            cache.putIfAbsent(jvmKey, newValue) ?: newValue
        }).serializer
    }

    override fun isStored(key: KClass<*>): Boolean = cache.containsKey(key.java)
}
