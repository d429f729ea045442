/*
 * Sends pushes and vendor clicks along the path Android takes. A broadcast reaches
 * MessageReceiver, whose onReceive picks a method by action, and a vendor click opens
 * AliyunPushPopupActivity, whose onCreate parses extraMap. The plug-in hands each result to one of
 * the four Recorders set as JS callbacks before every test: a UTSJSONObject for most pushes, and a
 * plain message ID for removals. Two tests clear AliyunPushNative.onNotificationClickCallback
 * first, to check that a click arriving with no callback is kept and handed once to the next click
 * callback that is set.
 */
package uts.sdk.modules.alicloudPush

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import io.dcloud.uniplugin.AliyunPushNative
import io.dcloud.uniplugin.AliyunPushPopupActivity
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushDeliveryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val onMessage = Recorder()
    private val onNotification = Recorder()
    private val onClick = Recorder()
    private val onRemove = Recorder()

    @Before
    fun setCallbacks() {
        // Arguments go in the order message, notification, click, removal, and each Recorder set
        // here gets every push of its kind for the whole test.
        setCallbacksByJs(onMessage, onNotification, onClick, onRemove)
    }

    /** Sends a push the way the SDK does, as a broadcast, and lets Android deliver it. */
    private fun push(action: String, vararg extras: Pair<String, String>) {
        val intent = Intent(action)
        for ((key, value) in extras) intent.putExtra(key, value)
        app.sendBroadcast(intent)
        // Robolectric delivers the broadcast on the main looper, so idling it is what runs
        // onReceive before the test reads the Recorders.
        idleMainLooper()
    }

    /**
     * MessageReceiver treats the app as in front only if a process with its package name has
     * IMPORTANCE_FOREGROUND. Listing that process as CACHED sends RECEIVE notifications down the
     * branch that may post one. Tests that skip this expect the in-front branch.
     */
    private fun appInBackground() {
        val process = ActivityManager.RunningAppProcessInfo().apply {
            processName = app.packageName
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(process))
    }

    /**
     * create() runs AndroidPopupActivity.onCreate, so the click is parsed and handed on before the
     * test looks at the activity.
     */
    private fun popup(intent: Intent) = Robolectric.buildActivity(AliyunPushPopupActivity::class.java, intent).create().get()

    private fun field(result: Any?, key: String) = (result as UTSJSONObject)[key]

    @Test
    fun messageWithJsonContentReachesOnMessageWithThatObjectAsExtra() {
        // With type "message" the receiver builds a CPushMessage from messageId, title and
        // content. The JSON content is expected back parsed, as the extra object.
        push(RECEIVE, "type" to "message", "messageId" to "m1", "title" to "Hi", "content" to """{"orderId":"42"}""")

        val message = onMessage.results.single()
        assertEquals("m1", field(message, "messageId"))
        assertEquals("42", (field(message, "extra") as UTSJSONObject)["orderId"])
    }

    @Test
    fun notificationIsPostedUnlessItsExtrasSayNot() {
        appInBackground()
        val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // With no showNotification extra, this push is both posted and reported.
        push(RECEIVE, "title" to "Sale", "summary" to "Today", "extraMap" to """{"messageId":"n1"}""")
        // showNotification "false" is expected to stop only the posting. MessageReceiver calls
        // onNotification whether or not showNotificationNow allowed the post, so n2 still reaches
        // the callback.
        push(RECEIVE, "title" to "Quiet", "summary" to "Hidden", "extraMap" to """{"messageId":"n2","showNotification":"false"}""")

        assertEquals(listOf("n1", "n2"), onNotification.results.map { field(it, "messageId") })
        // Only the first title is expected among the posted notifications.
        assertEquals(listOf("Sale"), shadowOf(notificationManager).allNotifications.map { shadowOf(it).contentTitle })
    }

    @Test
    fun notificationForTheAppInFrontComesWithItsClickTarget() {
        // Without appInBackground, the in-front branch runs. It posts nothing and passes
        // openActivity and openUrl on their own, with openType as a number that is 1 when the
        // extra is missing or not a number.
        push(RECEIVE, "title" to "Sale", "summary" to "Today", "extraMap" to """{"messageId":"n3","openType":"2","openUrl":"https://example.com/sale"}""")

        val notification = onNotification.results.single()
        assertEquals(true, field(notification, "receivedInApp"))
        // The string "2" from extraMap arrives as the number 2.
        assertEquals(2, field(notification, "openType"))
        assertEquals("https://example.com/sale", field(notification, "openUrl"))
    }

    @Test
    fun clicksWithAndWithoutActionAndRemovalsReachTheirCallbacks() {
        // openType "3" goes to onNotificationOpened and "0" goes to
        // onNotificationClickedWithNoAction. Both are expected on the same click callback.
        push(OPENED, "title" to "Sale", "summary" to "Today", "extraMap" to """{"messageId":"c1","openType":"3"}""")
        push(OPENED, "title" to "Note", "summary" to "Read", "extraMap" to """{"messageId":"c2","openType":"0"}""")
        // A removal carries only messageId and is expected to reach onRemove as that bare string.
        push(REMOVED, "messageId" to "r1")

        assertEquals(listOf("c1", "c2"), onClick.results.map { field(it, "messageId") })
        assertEquals(listOf(3, 0), onClick.results.map { field(it, "openType") })
        assertEquals(listOf("r1"), onRemove.results)
    }

    @Test
    fun vendorClickReachesOnNotificationClickAndOpensItsUrl() {
        // openType 2 with an openUrl is expected to fire the click callback, start an ACTION_VIEW
        // intent for the URL and finish the popup.
        val activity = popup(vendorClick("""{"messageId":"v1","openType":"2","openUrl":"https://example.com/a"}"""))

        assertEquals("v1", field(onClick.results.single(), "messageId"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://example.com/a"), started.data)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun vendorClickOpensTheActivityItNamesWithItsExtras() {
        // openType 3 is expected to start the class named by openActivity and to copy the other
        // extras, such as orderId, as string extras.
        val activity = popup(vendorClick("""{"messageId":"v2","openType":"3","openActivity":"com.example.OrderActivity","orderId":"7"}"""))

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.example.OrderActivity", started.component?.className)
        assertEquals("7", started.getStringExtra("orderId"))
    }

    @Test
    fun vendorClickBeforeAnyClickCallbackIsHandedOverOnce() {
        // With no click callback set, the popup's click has nowhere to go yet.
        AliyunPushNative.onNotificationClickCallback = null
        popup(vendorClick("""{"messageId":"v3","openType":"1"}"""))
        val first = Recorder()
        val second = Recorder()

        setCallbacksByJs(null, null, first, null)
        // The second setCallbacks call gets nothing, so the kept click is handed over only once.
        setCallbacksByJs(null, null, second, null)

        assertEquals(listOf("v3"), first.results.map { field(it, "messageId") })
        assertEquals(emptyList<Any?>(), second.results)
    }

    @Test
    fun clickBeforeAnyClickCallbackIsHandedOverOnSetCallbacks() {
        // This is the broadcast path: the opened click is kept until a click callback is set.
        AliyunPushNative.onNotificationClickCallback = null
        push(OPENED, "title" to "Sale", "summary" to "Today", "extraMap" to """{"messageId":"c3","openType":"1"}""")
        val later = Recorder()

        setCallbacksByJs(null, null, later, null)

        assertEquals(listOf("c3"), later.results.map { field(it, "messageId") })
    }

    @Test
    fun popupWithoutPushDataFinishesWithoutCallback() {
        // An intent without extraMap makes AndroidPopupActivity call onNotPushData instead of
        // onSysNoticeOpened. The popup is expected to finish with no click reported.
        val activity = popup(Intent())

        assertTrue(activity.isFinishing)
        assertEquals(emptyList<Any?>(), onClick.results)
    }

    /**
     * Builds an explicit intent to the popup with the three extras AndroidPopupActivity reads.
     */
    private fun vendorClick(extraMap: String) = Intent(app, AliyunPushPopupActivity::class.java)
        .putExtra("title", "Sale").putExtra("summary", "Today").putExtra("extraMap", extraMap)

    private companion object {
        // These must equal MessageReceiver's action strings, or onReceive matches none of them and
        // nothing is reported.
        const val RECEIVE = "com.alibaba.sdk.android.push.RECEIVE"
        const val OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED"
        const val REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED"
    }
}
