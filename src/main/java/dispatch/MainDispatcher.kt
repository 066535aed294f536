package dispatch

import kotlinx.coroutines.Dispatchers

object MainDispatcher {
    @JvmField val instance = Dispatchers.Main
}
