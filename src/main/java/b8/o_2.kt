package b8

import kotlinx.coroutines.CompletableDeferred

/** Completes once with the first value handed to [U]. */
class o_2<T> {
  @JvmField val deferred = CompletableDeferred<T>()

  fun U(value: T): Boolean = deferred.complete(value)
}
