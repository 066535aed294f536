package h

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.lifecycle.m0_2
import host.PluginHost
import java.io.File

/** Share helper: the context and activity sharing, the provider authority and the chooser callback flags. */
class z0_2(@JvmField var a: Context, @JvmField var b: Activity?) {
    @JvmField val f: Lazy<String> = lazy { m0_2(PluginHost(a, b), 2).get() as String }

    /** The system fills the chosen target into the callback intent, so it must stay mutable from S on. */
    @JvmField val g: Lazy<Number> = lazy { if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0 }

    /** The share cache, the folder the manifest's FileProvider exposes. */
    fun d(): File = File(a.cacheDir, "share_plus")

    companion object {
        @JvmStatic fun c(mime: String): String = mime.substringBefore('/')
    }
}
