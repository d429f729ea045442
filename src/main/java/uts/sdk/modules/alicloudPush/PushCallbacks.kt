package uts.sdk.modules.alicloudPush

import io.dcloud.uts.UTSObject

/**
 * 推送回调函数集合
 */
open class PushCallbacks(
    open var onMessage: ((message: PushMessage) -> Unit)? = null,
    open var onNotification: ((message: PushMessage) -> Unit)? = null,
    open var onNotificationClick: ((result: NotificationClickResult) -> Unit)? = null,
    open var onNotificationRemove: ((messageId: String) -> Unit)? = null
) : UTSObject()
