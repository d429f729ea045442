package uts.sdk.modules.alicloudPush

import io.dcloud.uts.UTSJSONObject

/**
 * 推送消息接口
 */
interface PushMessage {
    /**
     * All fields are nullable, so check each one before use.
     */
    var messageId: String?           // 消息ID
    var title: String?              // 消息标题
    var content: String?            // 消息内容
    var extra: UTSJSONObject?        // 扩展参数
    var messageType: String?        // 消息类型
    var channel: String?            // 通知渠道
}
