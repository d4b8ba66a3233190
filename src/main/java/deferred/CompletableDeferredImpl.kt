/*
 * Implements CompletableDeferred on top of JobSupport: both completion methods go through
 * makeCompleting, and await, onAwait and getCompleted cast JobSupport's untyped internal results
 * back to T.
 */
package deferred

import kotlinx.coroutines.selects.SelectClause1

class CompletableDeferredImpl<T : Any?>(parent: Job?)
	: JobSupport(true), CompletableDeferred<T> {

	init {
		initParentJob(parent)
	}

	@Suppress("UNCHECKED_CAST")
	override val onAwait: SelectClause1<T> get() = this.onAwaitInternal as SelectClause1<T>

	@Suppress("UNCHECKED_CAST")
	override suspend fun await(): T = this.awaitInternal() as T

	override fun complete(value: T): Boolean = this.makeCompleting(value)

	/**
	 * Wraps the exception so makeCompleting records a failure rather than a plain value.
	 */
	override fun completeExceptionally(exception: Throwable): Boolean =
		this.makeCompleting(CompletedExceptionally(exception))

	@Suppress("UNCHECKED_CAST")
	override fun getCompleted(): T = this.getCompletedInternal() as T

	internal override val onCancelComplete get() = true
}
