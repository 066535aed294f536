package dispatch

import kotlinx.coroutines.Dispatchers

object DispatcherHolder {
    @JvmField val instance = Dispatchers.Default
}
