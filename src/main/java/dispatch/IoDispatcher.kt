package dispatch

import kotlinx.coroutines.Dispatchers

object IoDispatcher {
    @JvmField val instance = Dispatchers.IO
}
