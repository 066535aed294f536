package g4

import android.app.Activity
import android.content.Context
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object w0_2 {
  @JvmStatic
  fun a(context: Context, permission: String): Int = ContextCompat.checkSelfPermission(context, permission)

  @JvmStatic
  fun c(activity: Activity, permissions: Array<String>, requestCode: Int) =
    ActivityCompat.requestPermissions(activity, permissions, requestCode)
}
