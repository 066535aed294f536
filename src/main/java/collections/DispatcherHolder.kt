package collections

object DispatcherHolder {
    @JvmField
    val empty: List<Any?> = emptyList()
}
