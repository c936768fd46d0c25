/*
 * Hands messages to the listener that the app gave Flurry's marketing module, as the push service
 * would, and checks where each message type goes. An update message must show the app's prompt
 * dialog with the message's title and body. A news message must go out as a local broadcast that
 * carries its body, and no dialog may appear.
 */
package com.app.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.flurry.android.FlurryAgent
import com.flurry.android.marketing.FlurryMarketingModule
import com.flurry.android.marketing.messaging.notification.FlurryMessage
import com.galtevik.scanner.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PushMessagesTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A message as the Flurry push service hands it to the messaging listener the app registered. */
    private fun receive(title: String, body: String, data: Map<String, String>) {
        // The last module registered with FlurryAgent is taken as the marketing one; the cast
        // fails if it is any other module.
        val module = FlurryAgent.modules.last() as FlurryMarketingModule
        module.options.listener.onNotificationReceived(FlurryMessage(title, body, HashMap(data)))
        // Idled so that a dialog or broadcast posted to the main thread happens before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun updateMessageShowsThePromptWithItsText() {
        receive("New version", "Faster scanning", mapOf("type" to "update", "version" to "999999", "msgid" to "m1"))

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("New version", dialog.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("Faster scanning", dialog.findViewById<TextView>(R.id.tv_body)!!.text.toString())
    }

    @Test
    fun otherTypeGoesOutAsItsLocalBroadcast() {
        val received = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received += intent
            }
        }, IntentFilter("broadcast_action_push_message_type_news"))

        receive("Tip", "Scan from the gallery", mapOf("type" to "news"))

        assertEquals(1, received.size)
        assertEquals("Scan from the gallery", received[0].getStringExtra("body"))
        // Not just a hidden dialog: no dialog was created at all.
        assertEquals(null, ShadowDialog.getLatestDialog())
    }
}
