package keyboard

/** The keyboard manager: its key responders, first one first. */
class UpdateBatch(@JvmField val responders: Array<input.SessionEntry>)
