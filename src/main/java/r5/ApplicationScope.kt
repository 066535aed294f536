/*
 * Gives the whole process one coroutine scope on the default dispatcher, and context() returns
 * App's context; its SupervisorJob keeps one failed child from cancelling the others.
 */
package r5

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The app's lifetime scope. */
object ApplicationScope : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
  fun context(): Context = application.App.context()
}
