// Stands in for the Play services Tasks API: task, completion source and completion listener.
package tasks

interface CompletionListener {
  fun onComplete(task: CompletionResult?)
}

class CompletionResult {
  @JvmField var exception: Exception? = null
}

class TaskSource {
  @JvmField val task = CompletionResult()

  fun setError(e: Exception) {
    task.exception = e
  }
}
