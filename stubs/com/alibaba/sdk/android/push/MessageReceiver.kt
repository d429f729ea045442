/*
 * Stand-in for the Alibaba Cloud mobile push SDK (served by no registry reached here): the receiver
 * that takes the SDK's broadcasts and calls the method each one is for. A broadcast carries
 * "messageId", "title", "content" (messages) or "title", "summary" and "extraMap", a JSON object of
 * strings (notifications and clicks; a click with openType "0" has no action).
 */
package com.alibaba.sdk.android.push

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alibaba.sdk.android.push.notification.CPushMessage
import org.json.JSONObject

abstract class MessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val title = intent.getStringExtra("title")
        val summary = intent.getStringExtra("summary")
        val extraJson = intent.getStringExtra("extraMap")
        when (intent.action) {
            RECEIVE -> if (intent.getStringExtra("type") == "message") {
                onMessage(context, CPushMessage(intent.getStringExtra("messageId"), title, intent.getStringExtra("content")))
            } else {
                val extras = jsonToMap(extraJson ?: "{}")
                if (isAppInFront(context)) {
                    onNotificationReceivedInApp(context, title, summary, extras,
                        extras["openType"]?.toIntOrNull() ?: 1, extras["openActivity"], extras["openUrl"])
                } else {
                    if (showNotificationNow(context, extras)) post(context, intent, extras)
                    onNotification(context, title, summary, extras)
                }
            }
            NOTIFICATION_OPENED -> if (runCatching { jsonToMap(extraJson!!)["openType"] == "0" }.getOrDefault(false)) {
                onNotificationClickedWithNoAction(context, title, summary, extraJson)
            } else {
                onNotificationOpened(context, title, summary, extraJson)
            }
            NOTIFICATION_REMOVED -> onNotificationRemoved(context, intent.getStringExtra("messageId"))
        }
    }

    open fun onMessage(context: Context?, cPushMessage: CPushMessage?) {}

    open fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<String, String>?) {}

    open fun onNotificationReceivedInApp(context: Context?, title: String?, summary: String?, extraMap: Map<String, String>?,
                                         openType: Int, openActivity: String?, openUrl: String?) {}

    open fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {}

    open fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?) {}

    open fun onNotificationRemoved(context: Context?, messageId: String?) {}

    open fun showNotificationNow(context: Context?, map: Map<String, String>?): Boolean = true

    private fun isAppInFront(context: Context): Boolean =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses.orEmpty().any {
            it.processName == context.packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }

    /** Shows the notification; tapping it broadcasts the click, swiping it away the removal. */
    private fun post(context: Context, intent: Intent, extras: Map<String, String>) {
        val messageId = extras["messageId"].orEmpty()
        fun relay(broadcast: Intent) = PendingIntent.getBroadcast(context, messageId.hashCode(),
            broadcast.setPackage(context.packageName), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT))
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(intent.getStringExtra("title"))
            .setContentText(intent.getStringExtra("summary"))
            .setAutoCancel(true)
            .setContentIntent(relay(Intent(intent).setAction(NOTIFICATION_OPENED)))
            .setDeleteIntent(relay(Intent(NOTIFICATION_REMOVED).putExtra("messageId", messageId)))
            .build()
        manager.notify(messageId.hashCode(), notification)
    }

    private companion object {
        const val RECEIVE = "com.alibaba.sdk.android.push.RECEIVE"
        const val NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED"
        const val NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED"
        const val CHANNEL_ID = "aliyun_push"
    }
}

/** Reads a JSON object of strings, as pushes carry their extras. */
internal fun jsonToMap(json: String): Map<String, String> {
    val obj = JSONObject(json)
    return obj.keys().asSequence().associateWith { obj.getString(it) }
}
