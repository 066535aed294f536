/*
 * Stores the Application in onCreate so context() can return it anywhere; calling it earlier
 * throws.
 */
package application

import android.app.Application
import android.content.Context

class App : Application() {
  override fun onCreate() {
    super.onCreate()
    instance = this
  }

  companion object {
    private lateinit var instance: App

    @JvmStatic
    fun context(): Context = instance
  }
}
