/*
 * Turns a click on a notification delivered through a phone maker's push channel into a click
 * message for the app, then opens the screen the push asked for. The SDK base class calls
 * onSysNoticeOpened with the title, summary and extra map. That method builds a UTSJSONObject
 * tagged with channel "vendor" and hands it to AliyunPushNative. It then runs
 * handleNotificationClick to pick a launch target. Every callback path ends with finish(), so this
 * Activity never stays on screen.
 */
package io.dcloud.uniplugin

import android.util.Log
import com.alibaba.sdk.android.push.AndroidPopupActivity
import io.dcloud.uts.UTSJSONObject

/**
 * 阿里云推送厂商通道点击处理Activity
 * 用于处理厂商推送通道的透明辅助弹窗Activity
 * 继承AndroidPopupActivity，处理厂商通道推送的点击回调
 */
class AliyunPushPopupActivity : AndroidPopupActivity() {
    
    companion object {
        private const val TAG = "AliyunPushPopupActivity"
    }
    
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "辅助弹窗Activity创建")
    }
    
    /**
     * 处理厂商推送通道通知点击事件的回调
     */
    override fun onSysNoticeOpened(title: String, summary: String, extMap: Map<String, String>) {
        // Any exception, whether from building the message, from the listener, or from navigation,
        // is only logged. The finally block still closes the Activity.
        try {
            Log.d(TAG, "厂商通道通知被点击: title=$title, summary=$summary, extMap=$extMap")
            
            // 从extMap中提取扩展信息
            val messageId = extMap["messageId"] ?: ""
            // These stay null when the key is absent, so the message only gets openUrl or
            // openActivity fields for keys that were really sent.
            val openUrl: String? = extMap["openUrl"]
            val openActivity: String? = extMap["openActivity"]
            // Defaults to 1 (main page). A missing key or a non-numeric value such as "abc" keeps
            // 1, while "3" gives 3.
            var openType = 1
            
            // 解析openType
            extMap["openType"]?.let { openTypeStr ->
                openType = openTypeStr.toIntOrNull() ?: 1
            }
            
            // 构造点击消息对象
            val uniClickMessage = UTSJSONObject()
            uniClickMessage.set("messageId", messageId)
            uniClickMessage.set("title", title)
            uniClickMessage.set("content", summary)
            uniClickMessage.set("openType", openType)
            uniClickMessage.set("channel", "vendor")
            if (openUrl != null) {
                uniClickMessage.set("openUrl", openUrl)
            }
            if (openActivity != null) {
                uniClickMessage.set("openActivity", openActivity)
            }
            
            // 添加extMap信息
            if (extMap.isNotEmpty()) {
                // Copies every entry of extMap, including messageId and openType, so listeners see
                // the raw strings as well as the parsed fields.
                val extra = UTSJSONObject()
                for ((key, value) in extMap) {
                    extra.set(key, value)
                }
                uniClickMessage.set("extra", extra)
            }
            
            // 调用点击通知监听器，尚未注册时先缓存消息
            if (AliyunPushNative.onNotificationClickCallback == null) {
                // Exactly one path runs: with no click listener the message goes to
                // setMsgBeforeCallback, otherwise the listener gets it directly.
                AliyunPushNative.setMsgBeforeCallback(uniClickMessage)
            } else {
                AliyunPushNative.onNotificationClickCallback?.invoke(uniClickMessage)
            }
            
            // 根据openType处理不同的跳转逻辑
            handleNotificationClick(openType, openUrl, openActivity, extMap)
            
        } catch (e: Exception) {
            Log.e(TAG, "处理厂商通道通知点击异常", e)
        } finally {
            // 完成后自动finish，不展示具体的UI
            finish()
        }
    }
    
    /**
     * 处理收到非推送数据的回调
     */
    override fun onNotPushData(intent: android.content.Intent) {
        Log.w(TAG, "收到非推送数据，关闭Activity")
        // The base handler runs first, then the Activity closes itself so no transparent screen is
        // left behind.
        super.onNotPushData(intent)
        finish()
    }
    
    /**
     * 处理推送数据解密失败的回调
     */
    override fun onParseFailed(intent: android.content.Intent) {
        Log.e(TAG, "推送数据解密失败，关闭Activity")
        super.onParseFailed(intent)
        finish()
    }
    
    /**
     * 处理通知点击跳转逻辑
     * @param openType 打开类型：1-应用主页面，2-跳转指定URL，3-跳转指定Activity
     * @param openUrl 要打开的URL
     * @param openActivity 要打开的Activity名称
     * @param extMap 扩展信息
     */
    private fun handleNotificationClick(openType: Int, openUrl: String?, openActivity: String?, extMap: Map<String, String>) {
        // Fallbacks call this method again with openType 1, which never recurses, so the depth is
        // at most one extra call. Errors in case 1 or 2 land in the outer catch and are only
        // logged.
        try {
            when (openType) {
                1 -> {
                    // 类型1：打开应用主页面
                    Log.d(TAG, "打开应用主页面")
                    // This can return null when the package has no launcher entry; then nothing is
                    // started.
                    val intent = packageManager.getLaunchIntentForPackage(packageName)
                    if (intent != null) {
                        // NEW_TASK is needed because this Activity finishes right away. CLEAR_TOP
                        // reuses an existing main page instead of stacking a new one.
                        intent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                    }
                }
                2 -> {
                    // 类型2：跳转指定URL
                    if (!openUrl.isNullOrEmpty()) {
                        Log.d(TAG, "打开URL: $openUrl")
                        // If no app can handle the URI, startActivity throws. The outer catch logs
                        // it and no fallback to the main page happens.
                        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(openUrl))
                        intent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    } else {
                        Log.w(TAG, "openUrl为空，无法打开URL")
                    }
                }
                3 -> {
                    // 类型3：跳转指定Activity
                    if (!openActivity.isNullOrEmpty()) {
                        Log.d(TAG, "打开Activity: $openActivity")
                        try {
                            val intent = android.content.Intent()
                            // The class name is resolved inside this app's package. Every extMap
                            // entry is passed along as a String extra.
                            intent.setClassName(this, openActivity)
                            intent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                            
                            // 传递其他扩展信息作为参数
                            for ((key, value) in extMap) {
                                intent.putExtra(key, value)
                            }
                            
                            startActivity(intent)
                        } catch (e: Exception) {
                            // An unknown or unstartable class falls back to opening the main page.
                            Log.e(TAG, "打开Activity失败: $openActivity", e)
                            // 打开失败时回退到打开应用主页面
                            handleNotificationClick(1, null, null, extMap)
                        }
                    } else {
                        Log.w(TAG, "openActivity为空，无法打开指定Activity")
                        handleNotificationClick(1, null, null, extMap)
                    }
                }
                else -> {
                    Log.w(TAG, "未知的openType: $openType，默认打开应用主页面")
                    // Any other value, such as 0 or 4, also opens the main page.
                    handleNotificationClick(1, null, null, extMap)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "处理通知点击逻辑异常", e)
        }
    }
}
