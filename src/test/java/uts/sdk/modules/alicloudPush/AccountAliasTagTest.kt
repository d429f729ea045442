/*
 * Checks the account, alias and tag calls from the JS side through to CloudPushService, with each
 * answer caught by a Recorder passed as the success or fail callback. Every test starts the push
 * service first, because CloudPushService answers these calls with DEVICE_NOT_REGISTERED until
 * register has set a device ID. Success cases expect one typed result and an empty fail list.
 * Failure cases expect one IUniError that carries the plug-in's own code and a message built from
 * the service's code and text.
 */
package uts.sdk.modules.alicloudPush

import io.dcloud.uniapp.IUniError
import io.dcloud.uts._uA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountAliasTagTest {

    @Before
    fun start() {
        startPush()
    }

    @Test
    fun bindUnbindAndListAccountAnswerSuccess() {
        val bound = Recorder()
        val unbound = Recorder()
        val listed = Recorder()
        val fail = Recorder()

        bindAccountByJs("user-1", bound, fail)
        unbindAccountByJs(unbound, fail)
        // The fail Recorder here is a fresh one, so the final check on fail covers only bind and
        // unbind.
        listAccountByJs(listed, Recorder())

        assertTrue(bound.results.single() is Response)
        assertTrue(unbound.results.single() is Response)
        // Only the success flag of the ListAccountResult is checked, not which account is bound.
        assertTrue((listed.results.single() as ListAccountResult).success)
        assertEquals(emptyList<Any?>(), fail.results)
    }

    @Test
    fun listAliasesGivesWhatIsLeftAfterAddAndRemove() {
        // CloudPushService keeps aliases in insertion order, so adding a and b and then removing a
        // leaves exactly "alias-b". The discarded Recorders mean these three calls are not checked
        // themselves.
        addAliasByJs("alias-a", Recorder(), Recorder())
        addAliasByJs("alias-b", Recorder(), Recorder())
        removeAliasByJs("alias-a", Recorder(), Recorder())
        val listed = Recorder()

        listAliasesByJs(listed, Recorder())

        assertEquals(listOf("alias-b"), (listed.results.single() as ListAliasResult).aliases)
    }

    @Test
    fun listTagsGivesTheDeviceTagsLeftAfterBindAndUnbind() {
        // Target 1 files tags under the device, as owner "1:" plus the device ID, and the null
        // alias is read only for target 3. Binding vip and beta and then unbinding vip leaves
        // beta.
        bindTagByJs(_uA("vip", "beta"), 1, null, Recorder(), Recorder())
        unbindTagByJs(_uA("vip"), 1, null, Recorder(), Recorder())
        val listed = Recorder()

        listTagsByJs(1, null, listed, Recorder())

        assertEquals(listOf("beta"), (listed.results.single() as ListTagsResult).tags)
    }

    @Test
    fun tagTargetThatIsNoIntFailsWithTagBindFailed() {
        val success = Recorder()
        val fail = Recorder()

        // 1.5 is not a whole number, and the test expects the call to fail with code 50002 and
        // never reach success.
        bindTagByJs(_uA("vip"), 1.5, null, success, fail)

        assertEquals(50002, (fail.results.single() as IUniError).errCode)
        assertEquals(emptyList<Any?>(), success.results)
    }

    @Test
    fun serviceFailureReachesFailWithItsCodeAndMessage() {
        val fail = Recorder()

        // CloudPushService refuses an empty alias with INVALID_PARAMETER and "alias is empty". The
        // expected message puts the plug-in's own text before that code and text, joined by " - ".
        addAliasByJs("", Recorder(), fail)

        val error = fail.results.single() as IUniError
        assertEquals(50003, error.errCode)
        assertEquals("别名添加失败: INVALID_PARAMETER - alias is empty", error.errMsg)
    }
}
