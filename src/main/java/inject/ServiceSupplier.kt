package inject

import android.content.Context

/** Supplies the system service [name] of [context] (e.g. "camera"). */
class ServiceSupplier(private val context: Context, private val name: String) {
    fun get(): Any? = context.getSystemService(name)
}
