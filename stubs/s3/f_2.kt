// Stands in for the Play services GoogleApi (f_2), its ApiOptions (b_2) and Settings (e_2).
package s3

import android.content.Context

interface b_2

class e_2

open class f_2(context: Context, api: q0.a_2, options: b_2?, settings: e_2?) {
  fun b(method: Int, call: d2.a_2.Call): m4.n_2 = m4.n_2(method, call)
}
