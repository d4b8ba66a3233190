package di

import kotlin.reflect.KClass

/**
 * All bindings live in one map in the companion object, so every subclass and caller shares the
 * same container.
 */
abstract class DependencyProvider {

    companion object {
        /**
         * Keys are the exact KClass given at bind time, so a lookup must pass that same class, not
         * a supertype or subtype.
         */
        private val instances = mutableMapOf<KClass<*>, Any>()

        /**
         * Binds an instance to the DI container.
         * If the type is already bound, the existing instance is kept and this one is skipped.
         */
        fun <T : Dependency> bindInstanceAsSingle(instance: T, clazz: KClass<T>) {
            // The first binding wins, and a later bind for the same class leaves the stored
            // instance unchanged.
            if (instances.containsKey(clazz)) {
                println(clazz.qualifiedName + " is already bound, skipping this instance.")
                instances[clazz] as T
            } else {
                instances[clazz] = instance
            }
        }

        /**
         * Gets an instance bound to this DI container.
         * This will fail / throw if the instance is not bound.
         */
        inline fun <reified T : Dependency> resolve(): T = getInstance(T::class)

        fun <T : Dependency> getInstance(clazz: KClass<T>): T {
            return (instances[clazz] as? T) ?: throw IllegalStateException(
                "The type ${clazz.simpleName} has not been bound yet, use DependencyProvider.bindInstanceAsSingle to do so.",
            )
        }
    }
}
