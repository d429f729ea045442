/*
 * Creates notification channels through the plug-in and reads them back from Robolectric's
 * NotificationManager. It then checks the enabled query, and which settings screen the plug-in
 * opens, from the intents Robolectric records. createChannel fixes every argument except the
 * channel ID, importance, light colour and success callback, so each test varies only those, and
 * its fail callback is discarded.
 */
package uts.sdk.modules.alicloudPush

import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.provider.Settings
import io.dcloud.uts._uA
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChannelSettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun createChannel(id: String, importance: Number, lightColor: String?, success: Recorder = Recorder()) =
        createChannelByJs(id, "Orders", "Order updates", importance, null, true, lightColor, true, null,
            null, null, null, true, _uA<Number>(0, 200, 100), success, Recorder())

    @Test
    fun createChannelMakesTheChannelWithItsSettings() {
        val success = Recorder()

        createChannel("orders", 4, "#FF0000", success)

        assertTrue(success.results.single() is Response)
        val channel = notificationManager.getNotificationChannel("orders")
        // Importance 4 is passed as a plain number and is expected to arrive unchanged as
        // IMPORTANCE_HIGH, whose Android value is also 4.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        // The string "#FF0000" is expected to parse to Color.RED.
        assertEquals(Color.RED, channel.lightColor)
        // The Number array 0, 200, 100 is expected back as the channel's long vibration pattern.
        assertArrayEquals(longArrayOf(0, 200, 100), channel.vibrationPattern)
    }

    @Test
    fun lightColorThatIsNoColourMakesABlueChannel() {
        // A light colour that does not parse is expected to fall back to Color.BLUE rather than
        // fail the call.
        createChannel("news", 3, "not-a-colour")

        assertEquals(Color.BLUE, notificationManager.getNotificationChannel("news").lightColor)
    }

    @Test
    fun channelWithImportanceNoneOrTheAppSwitchOffIsNotEnabled() {
        // Importance 0 is IMPORTANCE_NONE, so this channel exists but counts as off.
        createChannel("muted", 0, null)
        createChannel("loud", 4, null)

        assertFalse(isNotificationEnabledByJs("muted"))
        assertTrue(isNotificationEnabledByJs("loud"))
        // A null channel ID asks only about the app-wide switch.
        assertTrue(isNotificationEnabledByJs(null))
        // With the app-wide switch off, even a high-importance channel reports false.
        shadowOf(notificationManager).setNotificationsEnabled(false)
        assertFalse(isNotificationEnabledByJs("loud"))
        assertFalse(isNotificationEnabledByJs(null))
    }

    @Test
    fun goNotificationSettingsOpensTheChannelsOrTheAppsSettings() {
        // nextStartedActivity takes one recorded intent off Robolectric's list, so each intent is
        // read right after the call that started it.
        goNotificationSettingsByJs("orders")
        val channelSettings = shadowOf(app).nextStartedActivity
        goNotificationSettingsByJs(null)
        val appSettings = shadowOf(app).nextStartedActivity

        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channelSettings.action)
        assertEquals(app.packageName, channelSettings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        assertEquals("orders", channelSettings.getStringExtra(Settings.EXTRA_CHANNEL_ID))
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, appSettings.action)
        assertEquals(app.packageName, appSettings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        // Without a channel ID, the app settings intent carries no channel extra.
        assertNull(appSettings.getStringExtra(Settings.EXTRA_CHANNEL_ID))
    }
}
