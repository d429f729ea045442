/*
 * Gives the tests three shared helpers. Recorder plays the part of a JS callback, and
 * idleMainLooper lets queued work run. startPush uses both to start the plug-in, and fails the
 * test unless start succeeded exactly once.
 */
package uts.sdk.modules.alicloudPush

import android.os.Looper
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A JS function as the runtime hands it in: it keeps what each call gets. */
class Recorder : UTSCallback() {
    val results = mutableListOf<Any?>()

    override fun invoke(vararg args: Any?): Any? {
        // Only the first argument is kept, and null is kept when the call has none.
        results.add(args.firstOrNull())
        return null
    }
}

/** Runs the main looper past AliyunPushNative's first wait for the device ID. */
fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/** Starts the plug-in as an app does and returns the device ID that success got. */
fun startPush(): String {
    val success = Recorder()
    val fail = Recorder()
    startByJs("testAppKey", "testAppSecret", success, fail)
    idleMainLooper()
    assertEquals(emptyList<Any?>(), fail.results)
    // single() throws unless success was called exactly once.
    return (success.results.single() as PushInitResult).deviceId
}
