package a6

import p5.c_2

/** Answers a file-picker save on the main looper: kind 24 with the saved URI, 25 with the error. */
class a_2(@JvmField val a: c_2, @JvmField val b: Any?, @JvmField val c: Int) : Runnable {
    override fun run() {
        val result = a.h0 ?: return
        a.h0 = null
        if (c == 24) result.d(b?.toString()) else result.a("save_failed", (b as Throwable).message, null)
    }
}
