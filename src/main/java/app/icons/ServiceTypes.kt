package app.icons

import java.io.File
import java.io.FileFilter

/** One start/stop run; compared by identity only. */
class RunToken(@JvmField val active: Boolean)

enum class ServiceStatus { STOPPED, STARTING, STARTED, STOPPING }

/** The cached icons of one package: "<pkg>_<lastUpdateTime>.webp". */
class PackageIconFilter(private val pkg: String) : FileFilter {
  override fun accept(file: File): Boolean {
    val name = file.name
    return name.startsWith("${pkg}_") && name.endsWith(".webp") && name.substring(pkg.length + 1, name.length - 5).toLongOrNull() != null
  }
}
