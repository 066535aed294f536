package t7

object j_2 {
    @JvmStatic fun a(first: Any?, second: Any?): Boolean = first == second
    @JvmStatic fun c(propertyName: String): Nothing =
        throw UninitializedPropertyAccessException("lateinit property $propertyName has not been initialized")
}
