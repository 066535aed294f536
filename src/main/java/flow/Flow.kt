/*
 * Suspending emit and collect contracts. TransformingEmitter passes each value through transform
 * and forwards the result downstream, one emit for each emit.
 */
package flow

import bridge.EmitTransform

interface Emitter {
  suspend fun emit(value: Any?)
}

interface Interceptor {
  suspend fun invoke(collector: Emitter)
}

interface StreamSource {
  suspend fun invoke(collector: Emitter)
}

/** Kind 3: emits each value through [transform] to [downstream]. */
class TransformingEmitter(
  @JvmField val downstream: Emitter,
  @JvmField val transform: EmitTransform,
  @JvmField val kind: Int
) : Emitter {
  override suspend fun emit(value: Any?) = downstream.emit(transform.invoke(value))
}
