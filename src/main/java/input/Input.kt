package input

interface SessionEntry

/** A key responder holding the pressed keys, physical to logical. */
class KeyStateResponder : SessionEntry {
  @JvmField
  val pressedKeys = HashMap<Long, Long>()
}

class StateHolder
