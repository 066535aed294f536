package app.service

import android.os.IBinder
import app.options.OptionsHolder
import com.shadowrocket.service.ServiceBinder
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** What to do with a connected service: kind 1 start it with [OptionsHolder.options], kind 2 stop it. */
class ServiceWait(@JvmField val arity: Int, completion: Continuation<Any?>?, private val kind: Int) : suspend (IBinder) -> Any? {
  override suspend fun invoke(binder: IBinder): Any? {
    val service = (binder as ServiceBinder).service
    return withContext(Dispatchers.Main) {
      if (kind == 1) service.start(checkNotNull(OptionsHolder.options) { "no options" }) else service.stop()
    }
  }
}
