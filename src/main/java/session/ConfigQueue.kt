package session

import kotlinx.coroutines.sync.Mutex

/** Serializes the configuration steps of a session: one runs at a time, in arrival order. */
class ConfigQueue : Mutex by Mutex()
