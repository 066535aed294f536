// Stands in for the Play services Tasks API: task, completion source and completion listener.
package tasks

interface CompletionListener {
  fun onComplete(task: CompletionResult?)
}

class CompletionResult {
  @JvmField var exception: Exception? = null
  internal val listeners = ArrayList<CompletionListener>()

  fun addListener(listener: CompletionListener) {
    listeners += listener
  }
}

class TaskSource {
  @JvmField val task = CompletionResult()

  /** Fails the task, which tells its listeners it is complete. */
  fun setError(e: Exception) {
    task.exception = e
    task.listeners.forEach { it.onComplete(task) }
  }
}
