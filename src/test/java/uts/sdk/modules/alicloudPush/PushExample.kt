/*
 * Chains every call inside start's success callback, because CloudPushService answers other calls
 * with DEVICE_NOT_REGISTERED until register has set a device ID. setCallbacks comes last, so the
 * push callbacks print whatever arrives after it. printing() builds each remaining success and
 * fail callback, tagged with the name of its call.
 */
package uts.sdk.modules.alicloudPush

import android.os.Looper
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start: it does the uni-app x runtime's part under Robolectric, as an app calls the plug-in
 * from JS, and prints what each call answers. It asserts nothing; the README says how to run it.
 */
@RunWith(RobolectricTestRunner::class)
class PushExample {

    /**
     * Response and ListAliasResult are spelled out field by field. Anything else, including an
     * error or a missing argument, goes through toString, which gives "null" when there is no
     * argument.
     */
    private fun printing(name: String) = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? {
            val answer = when (val res = args.firstOrNull()) {
                is Response -> "Response(result=${res.result})"
                is ListAliasResult -> "ListAliasResult(aliases=${res.aliases}, success=${res.success})"
                else -> res.toString()
            }
            println("$name: $answer")
            return null
        }
    }

    @Test
    fun run() {
        // The keys come from -DappKey and -DappSecret on the test JVM and fall back to demo
        // values. register only checks that both are non-empty.
        val appKey = System.getProperty("appKey", "demoAppKey")
        val appSecret = System.getProperty("appSecret", "demoAppSecret")
        val started = object : UTSCallback() {
            override fun invoke(vararg args: Any?): Any? {
                // Success is expected to pass a PushInitResult first, and any other argument
                // throws a ClassCastException here.
                println("start success: deviceId=${(args[0] as PushInitResult).deviceId}")
                println("getDeviceId: ${getDeviceIdByJs()}")
                bindAccountByJs("demo-user", printing("bindAccount success"), printing("bindAccount fail"))
                addAliasByJs("demo-alias", printing("addAlias success"), printing("addAlias fail"))
                listAliasesByJs(printing("listAliases success"), printing("listAliases fail"))
                createChannelByJs("demo", "Demo", "Demo notifications", 3, null, null, null, null, null,
                    null, null, null, true, _uA<Number>(0, 200), printing("createChannel success"),
                    printing("createChannel fail"))
                setCallbacksByJs(printing("onMessage"), printing("onNotification"),
                    printing("onNotificationClick"), printing("onNotificationRemove"))
                return null
            }
        }
        startByJs(appKey, appSecret, started, printing("start fail"))
        // Idling the main looper for a second lets start's wait for the device ID finish, so the
        // success callback and every chained call run before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
