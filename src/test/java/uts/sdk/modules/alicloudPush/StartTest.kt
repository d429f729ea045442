/*
 * Checks start and the device ID it yields, start's failure on an empty secret, the empty ID
 * before any start, and how a push error fills in its message from its code.
 */
package uts.sdk.modules.alicloudPush

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import io.dcloud.uniapp.IUniError
import io.dcloud.uniplugin.AliyunPushNative
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startRegistersAndGetDeviceIdReturnsTheSameId() {
        val deviceId = startPush()

        // register makes the ID from a random UUID with its dashes removed, giving 32 lowercase
        // hex digits. It keeps the ID in the alicloud_push preferences and reuses it on the next
        // start.
        assertTrue(deviceId, deviceId.matches(Regex("[0-9a-f]{32}")))
        assertEquals(deviceId, getDeviceIdByJs())
    }

    @Test
    fun emptyAppSecretFailsWithInitFailed() {
        val success = Recorder()
        val fail = Recorder()

        // CloudPushService refuses an empty appKey or appSecret with INVALID_PARAMETER. The
        // plug-in is expected to report that as 10001 under the subject aliyun-push.
        startByJs("testAppKey", "", success, fail)
        idleMainLooper()

        val error = fail.results.single() as IUniError
        assertEquals(10001, error.errCode)
        assertEquals("aliyun-push", error.errSubject)
        assertEquals(emptyList<Any?>(), success.results)
    }

    @Test
    fun deviceIdIsEmptyBeforeStart() {
        // A new process: neither the plug-in nor the SDK holds a push service yet.
        for (holder in listOf(AliyunPushNative::class.java, PushServiceFactory::class.java)) {
            // Both classes hold the service in a static field named cloudPushService. Nulling
            // those fields by reflection clears what an earlier test in the same process left
            // behind, so renaming either field breaks this test.
            holder.getDeclaredField("cloudPushService").apply { isAccessible = true }.set(null, null)
        }

        assertEquals("", getDeviceIdByJs())
    }

    @Test
    fun errorWithoutMessageTakesTheDefaultMessageOfItsCode() {
        // With a null message, the error takes the default text of TAG_BIND_FAILED. Its toString
        // reads the subject, then the code in brackets, then the message.
        val error = createPushError(AliyunPushErrorCode["TAG_BIND_FAILED"], null)

        assertEquals("标签绑定失败", error.errMsg)
        assertEquals("aliyun-push [50002]: 标签绑定失败", error.toString())
    }
}
