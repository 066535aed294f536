// Stands in for the share plugin's chooser callback receiver (pub.dev plugin, not on any Maven registry).
package dev.fluttercommunity.plus.share

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

class SharePlusPendingIntent : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        result = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName::class.java)?.flattenToString() ?: ""
    }

    companion object {
        /** The target the user chose last. */
        @JvmField var result = ""
    }
}
