package serializer.cache

import kotlinx.serialization.KSerializer

/**
 * the abstract class which is used to override the implementation of abstract class AbstractCollectionSerializer.
 */
abstract class CollectionSerializerBase(element: KSerializer<Any?>) : AbstractCollectionSerializer<Any?, Collection<Any?>, MutableCollection<Any?>>(element) {

    /**
     * Get an iterator over elements of the collection.
     * @param collection the collection
     */
    open fun iteratorOf(collection: Collection<Any?>): Iterator<Any?> = collection.iterator()

    /**
     * Get a size of the collection
     * @param collection the collection
     */
   open fun sizeOf(collection: Collection<Any?>): Int = collection.size

    /**
     * Get an iterator over elements of the collection. (overridden method)
     */
    override fun Collection<Any?>.collectionIterator(): Iterator<Any?> = iteratorOf(this)

    /**
     * Get a size of the collection (overridden method)
     */
    override fun Collection<Any?>.collectionSize(): Int = sizeOf(this)
}
