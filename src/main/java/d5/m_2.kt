/*
 * Converts objects to and from JSON text through org.json and reflection. Encode walks maps,
 * iterables and scalars, and turns any other object into a JSON object of its non-static declared
 * fields. Decode maps a parsed JSON value onto a requested class and builds plain maps and lists
 * for untyped targets. Both directions use fields, which makes every instance field accessible,
 * private ones included.
 */
package d5

import java.lang.reflect.Modifier
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/** JSON serializer: [e] writes a value, [b] reads one into a class with public fields. */
class m_2 {
  fun e(value: Any?): String = encode(value).toString()

  /**
   * A null string gives null. JSONTokener parses the text once, so a bare scalar such as 42 is
   * accepted as well as an object.
   */
  fun b(type: Class<*>, json: String?): Any? = json?.let { decode(type, JSONTokener(it).nextValue()) }

  private fun encode(v: Any?): Any = when (v) {
    null -> JSONObject.NULL
    is Map<*, *> -> JSONObject().apply { v.forEach { (k, x) -> put(k.toString(), encode(x)) } }
    is Iterable<*> -> JSONArray().apply { v.forEach { put(encode(it)) } }
    is String, is Number, is Boolean -> v
    else -> JSONObject().apply { fields(v.javaClass).forEach { put(it.name, encode(it.get(v))) } }
  }

  private fun decode(type: Class<*>, v: Any?): Any? = when {
    v == null || v == JSONObject.NULL -> null
    type == String::class.java -> v.toString()
    type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> v as Boolean
    type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> (v as Number).toInt()
    type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> (v as Number).toLong()
    type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> (v as Number).toDouble()
    // Targets of type Any, Map or List get plain Kotlin maps and lists built by plain, not typed
    // objects.
    type == Any::class.java || Map::class.java.isAssignableFrom(type) || List::class.java.isAssignableFrom(type) -> plain(v)
    else -> type.getDeclaredConstructor().newInstance().also { o ->
      val json = v as JSONObject
      // A missing or null JSON member decodes to null, so the field keeps the value the
      // no-argument constructor gave it.
      fields(type).forEach { f -> decode(f.type, json.opt(f.name))?.let { f.set(o, it) } }
    }
  }

  private fun plain(v: Any?): Any? = when (v) {
    is JSONObject -> v.keys().asSequence().associateWith { plain(v.get(it)) }
    is JSONArray -> (0 until v.length()).map { plain(v.get(it)) }
    JSONObject.NULL -> null
    else -> v
  }

  private fun fields(type: Class<*>) = type.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.onEach { it.isAccessible = true }
}
