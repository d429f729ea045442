/*
 * Receives push events from the Alibaba Cloud push SDK and forwards them to callback fields on
 * AliyunPushNative. Each SDK callback builds a UTSJSONObject from the title, summary and extras.
 * Notifications and pass-through messages are tagged with channel "aliyun". The object is then
 * passed to callUTSCallback, which picks the matching AliyunPushNative callback by name. Click
 * events share that callback and fall back to setMsgBeforeCallback while no click listener exists.
 * showNotificationNow separately decides whether the SDK shows a system notification. Each handler
 * catches and logs its own exceptions, so a bad payload never escapes to the SDK.
 */
package io.dcloud.uniplugin

import android.content.Context
import android.util.Log
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

/**
 * 阿里云推送接收器
 * 处理推送消息的接收和通知栏显示逻辑
 */
class AliyunPushReceiver : MessageReceiver() {
    
    companion object {
        private const val TAG = "AliyunPushReceiver"
    }
    
    override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<String, String>?) {
        try {
            Log.d(TAG, "收到通知: title=$title, summary=$summary, extraMap=$extraMap")
            
            // 从extraMap中获取messageId
            val messageId = extraMap?.get("messageId") ?: ""
            
            // 构造uniPushMessage对象
            val uniPushMessage = UTSJSONObject()
            uniPushMessage.set("messageId", messageId)
            uniPushMessage.set("title", title ?: "")
            uniPushMessage.set("content", summary ?: "")
            uniPushMessage.set("messageType", "notification")
            uniPushMessage.set("channel", "aliyun")
            
            // 添加扩展信息
            if (extraMap != null && extraMap.isNotEmpty()) {
                // The extra object is added only when the map has entries, so listeners must treat
                // extra as optional.
                val extra = UTSJSONObject()
                for ((key, value) in extraMap) {
                    extra.set(key, value)
                }
                uniPushMessage.set("extra", extra)
            }
            
            // 调用UTS回调函数
            callUTSCallback("onNotificationReceived", uniPushMessage)
            
        } catch (e: Exception) {
            Log.e(TAG, "处理通知消息异常", e)
        }
    }
    
    override fun onMessage(context: Context?, cPushMessage: CPushMessage?) {
        try {
            console.log("收到透传消息: ${cPushMessage?.content}")
            
            if (cPushMessage != null) {
                // 构造uniPushMessage对象
                val uniPushMessage = UTSJSONObject()
                // Null SDK fields become empty strings so every message carries all five base
                // fields.
                uniPushMessage.set("messageId", cPushMessage.messageId ?: "")
                uniPushMessage.set("title", cPushMessage.title ?: "")
                uniPushMessage.set("content", cPushMessage.content ?: "")
                uniPushMessage.set("messageType", "message")
                uniPushMessage.set("channel", "aliyun")
                
                // 尝试解析消息内容中的扩展信息
                val content = cPushMessage.content
                if (!content.isNullOrEmpty()) {
                    try {
                        // The content is tried as a JSON object. For example, {"a":1} gives extra
                        // {a:1}, keeping each top-level value's own type. Plain text or a JSON
                        // array makes the constructor throw, so no extra is added. An empty {}
                        // also adds no extra. The content field always keeps the raw string.
                        val jsonObject = org.json.JSONObject(content)
                        if (jsonObject.length() > 0) {
                            val extra = UTSJSONObject()
                            val keys = jsonObject.keys()
                            while (keys.hasNext()) {
                                val key = keys.next()
                                extra.set(key, jsonObject.get(key))
                            }
                            uniPushMessage.set("extra", extra)
                        }
                    } catch (e: Exception) {
                        // 如果不是JSON格式，保持原始content
                        Log.d(TAG, "透传消息content不是JSON格式: $content")
                    }
                }
                
                // 调用UTS回调函数
                callUTSCallback("onMessageReceived", uniPushMessage)
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "处理透传消息异常", e)
        }
    }
    
    /**
     * Here extraMap arrives as a JSON string, not a map, so it is parsed by hand. This message
     * carries no channel field.
     */
    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {
        try {
            Log.d(TAG, "通知被点击: title=$title, summary=$summary, extraMap=$extraMap")
            
            // 解析extraMap并构造uniClickMessage对象
            var messageId = ""
            // Defaults to 1 when extraMap is empty, unparseable or lacks openType.
            var openType = 1
            var openUrl: String? = null
            var openActivity: String? = null
            var parsedExtraMap: Map<String, String>? = null
            
            if (!extraMap.isNullOrEmpty()) {
                try {
                    // 解析JSON格式的extraMap
                    val extraJson = org.json.JSONObject(extraMap)
                    val extra = mutableMapOf<String, String>()
                    val keys = extraJson.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        // Every value is read as a string. For example,
                        // {"messageId":"m1","openType":"2"} sets messageId "m1" and openType 2.
                        val value = extraJson.getString(key)
                        extra[key] = value
                        
                        when (key) {
                            "messageId" -> messageId = value
                            "openType" -> {
                                try {
                                    // A non-numeric value such as "x" throws and resets openType
                                    // to 1.
                                    openType = value.toInt()
                                } catch (e: Exception) {
                                    openType = 1
                                }
                            }
                            "openUrl" -> openUrl = value
                            "openActivity" -> openActivity = value
                        }
                    }
                    parsedExtraMap = extra
                } catch (e: Exception) {
                    // The whole raw string becomes the messageId. Fields already read before the
                    // failure keep their values, and parsedExtraMap stays null, so no extra is
                    // added.
                    Log.w(TAG, "解析extraMap JSON失败: $extraMap", e)
                    // 如果JSON解析失败，将整个extraMap作为messageId
                    messageId = extraMap
                }
            }
            
            // 构造点击消息对象
            val uniClickMessage = UTSJSONObject()
            uniClickMessage.set("messageId", messageId)
            uniClickMessage.set("title", title ?: "")
            uniClickMessage.set("content", summary ?: "")
            uniClickMessage.set("openType", openType)
            if (openUrl != null) {
                uniClickMessage.set("openUrl", openUrl)
            }
            if (openActivity != null) {
                uniClickMessage.set("openActivity", openActivity)
            }
            
            // 添加扩展信息
            if (parsedExtraMap != null && parsedExtraMap.isNotEmpty()) {
                val extra = UTSJSONObject()
                for ((key, value) in parsedExtraMap) {
                    extra.set(key, value)
                }
                uniClickMessage.set("extra", extra)
            }
            
            // 调用UTS回调函数
            callUTSCallback("onNotificationClicked", uniClickMessage)
            
        } catch (e: Exception) {
            Log.e(TAG, "处理通知点击异常", e)
        }
    }
    
    override fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?) {
        try {
            Log.d(TAG, "通知被点击(无动作): title=$title, summary=$summary, extraMap=$extraMap")
            
            // 解析extraMap并构造uniClickMessage对象，参考onNotificationOpened的逻辑
            var messageId = ""
            // This mirrors onNotificationOpened, except that openType defaults and falls back to 0
            // instead of 1. Both report through the same "onNotificationClicked" route, so
            // listeners can tell them apart only by openType.
            var openType = 0
            var openUrl: String? = null
            var openActivity: String? = null
            var parsedExtraMap: Map<String, String>? = null
            
            if (!extraMap.isNullOrEmpty()) {
                try {
                    // 解析JSON格式的extraMap
                    val extraJson = org.json.JSONObject(extraMap)
                    val extra = mutableMapOf<String, String>()
                    val keys = extraJson.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val value = extraJson.getString(key)
                        extra[key] = value
                        
                        when (key) {
                            "messageId" -> messageId = value
                            "openType" -> {
                                try {
                                    openType = value.toInt()
                                } catch (e: Exception) {
                                    openType = 0
                                }
                            }
                            "openUrl" -> openUrl = value
                            "openActivity" -> openActivity = value
                        }
                    }
                    parsedExtraMap = extra
                } catch (e: Exception) {
                    Log.w(TAG, "解析extraMap JSON失败: $extraMap", e)
                    // 如果JSON解析失败，将整个extraMap作为messageId
                    messageId = extraMap
                }
            }
            
            // 构造点击消息对象
            val uniClickMessage = UTSJSONObject()
            uniClickMessage.set("messageId", messageId)
            uniClickMessage.set("title", title ?: "")
            uniClickMessage.set("content", summary ?: "")
            uniClickMessage.set("openType", openType)
            if (openUrl != null) {
                uniClickMessage.set("openUrl", openUrl)
            }
            if (openActivity != null) {
                uniClickMessage.set("openActivity", openActivity)
            }
            
            // 添加扩展信息
            if (parsedExtraMap != null && parsedExtraMap.isNotEmpty()) {
                val extra = UTSJSONObject()
                for ((key, value) in parsedExtraMap) {
                    extra.set(key, value)
                }
                uniClickMessage.set("extra", extra)
            }
            
            // 调用通用的onNotificationClicked回调
            callUTSCallback("onNotificationClicked", uniClickMessage)
            
        } catch (e: Exception) {
            Log.e(TAG, "处理通知点击(无动作)异常", e)
        }
    }
    
    override fun onNotificationRemoved(context: Context?, messageId: String?) {
        try {
            Log.d(TAG, "通知被移除: messageId=$messageId")
            
            // Null or empty ids are dropped, and only a non-empty id is forwarded as a plain
            // String.
            if (!messageId.isNullOrEmpty()) {
                // 调用UTS回调函数
                callUTSCallback("onNotificationRemoved", messageId)
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "处理通知移除异常", e)
        }
    }
    
    override fun onNotificationReceivedInApp(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: Map<String, String>?,
        openType: Int,
        openActivity: String?,
        openUrl: String?
    ) {
        // This handles the same kind of event as onNotification, but openType and the targets come
        // from SDK parameters rather than from the extra map. The openType field is always set
        // here, even when its value is 0.
        try {
            Log.d(TAG, "应用内收到通知: title=$title, summary=$summary, extraMap=$extraMap, openType=$openType, openActivity=$openActivity, openUrl=$openUrl")
            
            // 从extraMap中获取messageId
            val messageId = extraMap?.get("messageId") ?: ""
            
            // 构造uniPushMessage对象，类似onNotification的结构，但包含点击相关信息
            val uniPushMessage = UTSJSONObject()
            uniPushMessage.set("messageId", messageId)
            uniPushMessage.set("title", title ?: "")
            uniPushMessage.set("content", summary ?: "")
            uniPushMessage.set("messageType", "notification")
            uniPushMessage.set("channel", "aliyun")
            
            // 添加点击相关信息
            uniPushMessage.set("openType", openType)
            if (openUrl != null) {
                uniPushMessage.set("openUrl", openUrl)
            }
            if (openActivity != null) {
                uniPushMessage.set("openActivity", openActivity)
            }
            
            // 添加扩展信息
            if (extraMap != null && extraMap.isNotEmpty()) {
                val extra = UTSJSONObject()
                for ((key, value) in extraMap) {
                    extra.set(key, value)
                }
                uniPushMessage.set("extra", extra)
            }
            
            // 添加应用内接收标识
            uniPushMessage.set("receivedInApp", true)
            
            // 调用UTS回调函数
            callUTSCallback("onNotificationReceived", uniPushMessage)
            
        } catch (e: Exception) {
            Log.e(TAG, "处理应用内通知异常", e)
        }
    }
    
    override fun showNotificationNow(context: Context?, map: Map<String, String>?): Boolean {
        try {
            Log.d(TAG, "控制通知显示: map=$map")
            
            // 根据自定义字段控制通知显示，默认返回true，显示通知
            if (map != null) {
                // The checks compare exact strings: only "false" or "silent" suppress display.
                // "False", a missing key or a null map all return true.
                val showNotification = map["showNotification"]
                if (showNotification == "false") {
                    Log.d(TAG, "根据showNotification字段决定不显示通知")
                    return false
                }
                
                val messageType = map["messageType"]
                if (messageType == "silent") {
                    Log.d(TAG, "静默消息，不显示通知")
                    return false
                }
            }
            
            return true
            
        } catch (e: Exception) {
            Log.e(TAG, "控制通知显示异常", e)
            // If anything goes wrong, the notification is shown rather than lost.
            return true // 异常时默认显示通知
        }
    }
    
    /**
     * 调用UTS回调函数
     */
    private fun callUTSCallback(functionName: String, data: Any) {
        // The callback is chosen by exact name, and any other name is ignored. A null received,
        // message or removed callback makes the event vanish silently, since only the click route
        // has a fallback.
        try {
            // 直接调用对应的回调函数
            when (functionName) {
                "onNotificationReceived" -> {
                    AliyunPushNative.onNotificationCallback?.invoke(data)
                }
                "onMessageReceived" -> {
                    AliyunPushNative.onMessageCallback?.invoke(data)
                }
                "onNotificationClicked" -> {
                    // 点击监听器尚未注册时先缓存消息，与厂商通道点击一致
                    if (AliyunPushNative.onNotificationClickCallback == null) {
                        // The cast holds for both click senders, which always pass a
                        // UTSJSONObject. A ClassCastException would be caught below and logged.
                        AliyunPushNative.setMsgBeforeCallback(data as UTSJSONObject)
                    } else {
                        AliyunPushNative.onNotificationClickCallback?.invoke(data)
                    }
                }
                "onNotificationRemoved" -> {
                    // onNotificationRemoved is the only sender here, and it passes a String id.
                    AliyunPushNative.onNotificationRemoveCallback?.invoke(data as String)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "调用UTS回调异常: $functionName", e)
        }
    }
}
