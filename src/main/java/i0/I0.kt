package i0

import android.util.Range

/** A capture config: template [c] (-1 unset) and the expected frame-rate range. */
class t0_2(@JvmField val c: Int, private val range: Range<Int>) {
    fun a() = range
}

/** A session config with its repeating capture config [g]. */
class d2_2(@JvmField val g: t0_2?)

/** Combines session configs: one template (a different one makes it invalid) and the span of the frame-rate ranges. */
class c2_2 {
    private var template = -1
    private var range: Range<Int>? = null
    private var valid = true
    private var added = false

    fun a(config: d2_2) {
        added = true
        val g = config.g ?: return
        if (g.c != -1) {
            if (template != -1 && template != g.c) valid = false
            template = g.c
        }
        val r = g.a()
        if (r != UNSPECIFIED) range = range?.extend(r) ?: r
    }

    fun b() = d2_2(t0_2(template, range ?: UNSPECIFIED))

    fun c() = valid && added

    companion object {
        @JvmField val UNSPECIFIED = Range(0, 0)
    }
}

/** A camera state value: [a] is the state code. */
class y0_2(@JvmField val a: Int)

class x0_2(@JvmField val W: y0_2)
