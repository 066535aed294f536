package encoding

/** A field's name and its properties keyed by annotation class. */
data class FieldSpec(val name: String?, val properties: Map<*, *>)
