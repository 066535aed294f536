package p5

import android.content.Context

/** The file-picker state of one save request: the bytes [e0] to write, the name [f0] and type [g0] asked for, and [h0] answering Dart. */
class c_2(@JvmField val W: Context) {
    @JvmField var e0: ByteArray? = null
    @JvmField var f0: String? = null
    @JvmField var g0: String? = null
    @JvmField var h0: j_2? = null
}
