/*
 * Checks that initVendorChannelByJs reaches the right channel register. The results are read back
 * from the Log lines each register writes under its own tag, which Robolectric's ShadowLog keeps.
 */
package uts.sdk.modules.alicloudPush

import io.dcloud.uts._uO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class VendorChannelTest {
    private val registers = listOf("MiPushRegister", "HuaWeiRegister", "OppoRegister", "VivoRegister",
        "HonorRegister", "MeizuRegister", "GcmRegister")

    /**
     * Lines are grouped by tag in the list's order, not by time, and each reads as the tag plus
     * the message, for example "MiPushRegister register appId=mi-id appKey=mi-key".
     */
    private fun registrations() = registers.flatMap { tag -> ShadowLog.getLogsForTag(tag).map { "$tag ${it.msg}" } }

    @Test
    fun xiaomiReachesItsRegisterWithItsKeys() {
        initVendorChannelByJs("Xiaomi", _uO("appId" to "mi-id", "appKey" to "mi-key"))

        assertEquals(listOf("MiPushRegister register appId=mi-id appKey=mi-key"), registrations())
    }

    @Test
    fun missingKeyOrUnknownChannelReachesNoRegister() {
        // This call lacks appKey, and the next one names a channel with no register, so neither is
        // expected to log.
        initVendorChannelByJs("xiaomi", _uO("appId" to "mi-id"))
        initVendorChannelByJs("nokia", _uO("appId" to "n-id", "appKey" to "n-key"))

        assertEquals(emptyList<String>(), registrations())
    }

    @Test
    fun vivoRegIdComesOnceTheVivoChannelIsRegistered() {
        // Before the vivo channel is set up, the ID is expected to be empty.
        assertEquals("", getVivoRegIdByJs())

        // A null config is expected to be enough for this channel.
        initVendorChannelByJs("vivo", null)
        val regId = getVivoRegIdByJs()

        assertTrue(regId.isNotEmpty())
        // Reading the ID again is expected to return the same ID, not a new one.
        assertEquals(regId, getVivoRegIdByJs())
    }
}
