package session

import kotlinx.coroutines.CoroutineScope

/** A session's configuration; [scope] runs the session's work and is cancelled when it shuts down. */
class ChannelConfig {
    lateinit var scope: CoroutineScope
}
