// Stand-in for the Flutter activity plugin binding: the activity and its permission-result listeners.
package k6

import android.app.Activity

class d_2(@JvmField val a: Activity) : r6.b_2 {
  @JvmField val c: MutableSet<r6.c_2> = LinkedHashSet()

  fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
    var handled = false
    for (listener in ArrayList(c)) handled = listener.onRequestPermissionsResult(requestCode, permissions, grantResults) || handled
    return handled
  }
}
