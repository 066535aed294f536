package session

import functions.ValueSupplier

class SessionState

class SessionController(@JvmField val state: SessionState)

class SessionComponent(@JvmField val controllerProvider: ValueSupplier)
