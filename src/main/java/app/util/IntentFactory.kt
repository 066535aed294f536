/*
 * Builds explicit intents for a target class on the application scope's context.
 */
package app.util

import android.content.Intent
import kotlin.reflect.KClass
import r5.ApplicationScope

object IntentFactory {
  fun intentFor(target: KClass<*>): Intent = Intent(ApplicationScope.context(), target.java)
}
