package versioned

interface AwaitableValue<out T : Any?> {
	val value: T

	/**
	 * Waits for the value, or returns it immediately if it is already available.
	 */
	suspend fun await(): T

	companion object {
		val Unit: Value<kotlin.Unit> = Value(kotlin.Unit)
	}
	
	/**
	 * Holds a value that is already available, so await returns it without suspending.
	 */
	@JvmInline value class Value<out T : Any?> constructor(override val value: T)
		: AwaitableValue<T> {
		override suspend fun await() = this.value
	}
}
