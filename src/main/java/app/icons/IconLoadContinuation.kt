/*
 * Packs one of three suspend jobs into a single callable object, chosen by the integer kind fixed
 * at construction. Kind 0 returns a cached webp icon path for a package, and kind 1 runs a service
 * broadcast action and then finishes its pending result. Any other kind checks the first entry of
 * a list. Each constructor fills only the fields that its kind reads back in invoke.
 */
package app.icons

import android.content.BroadcastReceiver
import android.content.pm.PackageManager
import android.util.Log
import application.App
import com.shadowrocket.ServiceBroadcastReceiver
import common.Guards
import timeout.BroadcastTimeout
import util.saveAsWebp
import java.io.File
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The fields are typed loosely and cast back in invoke, so each kind must be built with values of
 * the types that its branch casts to, or a ClassCastException follows.
 */
class IconLoadContinuation : suspend (Any?) -> Any? {
    private val kind: Int
    private var holder: Any? = null
    private val argument: Serializable?
    private var slot: Any? = null
    private var extra: Any? = null
    private val context: Any?

    constructor(o: Any?, obj: Serializable?, i: Int) {
        kind = i
        context = o
        argument = obj
    }

    constructor(
        receiver: ServiceBroadcastReceiver,
        action: String,
        timeout: BroadcastTimeout,
        finished: AtomicBoolean,
        pendingResult: BroadcastReceiver.PendingResult
    ) {
        // Kind 1 is set here, so this constructor always runs the broadcast branch.
        kind = 1
        holder = receiver
        argument = action
        slot = timeout
        extra = finished
        context = pendingResult
    }

    // Returns the path of a cached webp icon for the package, falling back to the default activity icon.
    private suspend fun loadIcon(pm: PackageManager, pkg: String): String {
        val dir = File(App.context().cacheDir, "icons")
        dir.mkdirs()
        return try {
            val lastUpdate = pm.getPackageInfo(pkg, 0).lastUpdateTime
            val file = File(dir, "${pkg}_${lastUpdate}.webp")
            // A cached file counts as fresh for 86400000 ms, which is 24 hours. The file name
            // includes lastUpdateTime, so an app update yields a new name and forces a rebuild.
            if (file.exists() && System.currentTimeMillis() - file.lastModified() <= 86400000L) {
                file.absolutePath
            } else {
                // Older files for the package are deleted before the new icon is written.
                dir.listFiles(PackageIconFilter(pkg))?.forEach { it.delete() }
                val drawable = pm.getApplicationIcon(pkg)
                saveAsWebp(drawable, file)
                file.absolutePath
            }
        } catch (e: Exception) {
            val defaultFile = File(dir, "default_icon.webp")
            if (!defaultFile.exists()) {
                val drawable = pm.defaultActivityIcon
                saveAsWebp(drawable, defaultFile)
            }
            defaultFile.absolutePath
        }
    }

    private suspend fun handleBroadcast(
        receiver: ServiceBroadcastReceiver,
        action: String,
        timeout: BroadcastTimeout,
        finished: AtomicBoolean,
        pendingResult: BroadcastReceiver.PendingResult
    ) {
        try {
            ServiceBroadcastReceiver.handleAction(receiver, action)
        } catch (e: Exception) {
            Log.d("Shadowrocket", "Unable to handle service broadcast $action: $e")
        } finally {
            // The timeout callback is removed whether handleAction succeeded or threw.
            ServiceBroadcastReceiver.handler.removeCallbacks(timeout)
            // The pending result may only be finished once.
            if (finished.compareAndSet(false, true)) {
                pendingResult.finish()
            }
        }
    }

    // Only the first entry is inspected; an empty list yields the input unchanged.
    private fun scanEntries(entries: List<*>, input: Any?): Any? {
        val iterator = entries.iterator()
        if (!iterator.hasNext()) {
            return input
        }
        // A null first entry throws an NPE. A non-null one runs Guards.check and returns null.
        if (iterator.next() == null) {
            throw NullPointerException()
        }
        Guards.check()
        return null
    }

    override suspend fun invoke(input: Any?): Any? {
        return when (kind) {
            0 -> loadIcon(context as PackageManager, argument as String)
            1 -> handleBroadcast(holder as ServiceBroadcastReceiver, argument as String, slot as BroadcastTimeout, extra as AtomicBoolean, context as BroadcastReceiver.PendingResult)
            else -> scanEntries(context as List<*>, input)
        }
    }
}
