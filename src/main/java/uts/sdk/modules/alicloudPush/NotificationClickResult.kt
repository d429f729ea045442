/*
 * Describes the data delivered when a user taps a push notification. Every field is nullable, so
 * consumers must handle absent values.
 */
package uts.sdk.modules.alicloudPush

import io.dcloud.uts.UTSJSONObject

/**
 * 通知点击事件结果
 */
interface NotificationClickResult {
    var messageId: String?           // 消息ID
    var title: String?              // 通知标题
    var content: String?            // 通知内容
    var openType: Number?       // 打开类型
    var extra: UTSJSONObject?        // 扩展参数
    var openActivity: String?        // 打开的Activity
    var openUrl: String?            // 打开的URL
}
