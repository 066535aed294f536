package r6

/** A plugin that follows the activity. */
interface a_2 {
  fun onAttachedToActivity(activityPluginBinding: b_2)
  fun onDetachedFromActivityForConfigChanges()
  fun onReattachedToActivityForConfigChanges(activityPluginBinding: b_2)
  fun onDetachedFromActivity()
}

/** The binding of plugins to an activity. */
interface b_2

/** Listens for the activity's permission results. */
interface c_2 {
  fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean
}
