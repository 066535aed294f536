package h7

object k_2 {
    @JvmStatic fun n(list: List<*>): Any? = list.first()
    @JvmStatic fun A(items: Iterable<*>): List<*> = items.toList()
    @JvmStatic fun o(items: Collection<*>): Any? = items.firstOrNull()
}
