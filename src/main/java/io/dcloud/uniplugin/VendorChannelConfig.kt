/*
 * Initializes one vendor push channel on request. The channel type string picks a private
 * initializer. That initializer reads its credentials from options, skips registration when a
 * required value is missing, then loads a register class by name through reflection and calls its
 * register method with the Application. Failures are logged through console and not rethrown, so
 * callers get no success or failure signal. The object keeps no state, so calls may come in any
 * order and repeat.
 */
package io.dcloud.uniplugin

import android.app.Application
import android.content.Context
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

/**
 * 厂商通道配置器
 * 负责初始化各种厂商通道，如小米、华为、OPPO、VIVO、荣耀、魅族、FCM等
 */
object VendorChannelConfig {

    /**
     * 初始化单个厂商通道
     * @param application Application实例
     * @param channelType 通道类型：xiaomi, huawei, oppo, vivo, honor, meizu, fcm
     * @param options 通道配置选项
     */
    fun initSingleVendorChannel(
        application: Application, 
        channelType: String, 
        options: UTSJSONObject?
    ) {
        try {
            console.log("初始化厂商通道: $channelType")
            
            // Matching is case-insensitive, so "XiaoMi" reaches the xiaomi branch. Kotlin's
            // lowercase() ignores the device locale. Any other value only logs and returns.
            when (channelType.lowercase()) {
                "xiaomi" -> initXiaomiChannel(application, options)
                "huawei" -> initHuaweiChannel(application, options)
                "oppo" -> initOppoChannel(application, options)
                "vivo" -> initVivoChannel(application, options)
                "honor" -> initHonorChannel(application, options)
                "meizu" -> initMeizuChannel(application, options)
                "fcm" -> initFcmChannel(application, options)
                else -> console.log("不支持的厂商通道类型: $channelType")
            }
        } catch (e: Exception) {
            // Exceptions are logged and swallowed here, so a failing channel never stops the
            // caller.
            console.log("初始化厂商通道异常: $channelType - ${e.message}")
        }
    }

    /**
     * 初始化小米推送通道
     * @param application Application实例
     * @param options 配置选项
     */
    private fun initXiaomiChannel(application: Application, options: UTSJSONObject?) {
        try {
            // The `as? String` cast gives null when the key is missing or holds a non-string, so a
            // numeric appId such as 123 counts as missing.
            val appId = options?.get("appId") as? String
            val appKey = options?.get("appKey") as? String
            
            // Both values must be non-empty. For example, appId "123" with appKey "" logs this
            // message and returns before any reflection is tried.
            if (appId.isNullOrEmpty() || appKey.isNullOrEmpty()) {
                console.log("小米推送参数不完整，appId或appKey为空")
                return
            }
            
            console.log("初始化小米推送: appId=$appId")
            
            // 使用反射调用小米推送SDK
            try {
                // The class is resolved at run time, so the plugin still runs when the vendor SDK
                // is not packaged. That case raises ClassNotFoundException, which is handled just
                // below.
                val cls = Class.forName("com.alibaba.sdk.android.push.register.MiPushRegister")
                // getMethod needs a public method with exactly these parameter types (Context,
                // String, String). A different signature throws NoSuchMethodException, which falls
                // through to the outer catch.
                val method = cls.getMethod("register", 
                    Context::class.java, 
                    String::class.java, 
                    String::class.java
                )
                // The null receiver works only for a static method. Application is passed where
                // Context is declared because it is a Context subclass.
                method.invoke(null, application, appId, appKey)
                console.log("小米推送通道注册成功")
            } catch (e: ClassNotFoundException) {
                // Only the missing-SDK case is handled here. Xiaomi logs it with console.error,
                // while the other channels use console.log.
                console.error("小米推送SDK未找到")
            }
            
        } catch (e: Exception) {
            // This also catches reflection failures such as InvocationTargetException. For that
            // exception the SDK's own error is the cause, so e.message may be null.
            console.error("小米推送通道注册失败: ${e.message}")
        }
    }

    /**
     * 初始化华为推送通道
     * @param application Application实例
     * @param options 配置选项
     */
    private fun initHuaweiChannel(application: Application, options: UTSJSONObject?) {
        try {
            // Huawei needs no credentials here, and options is not read.
            console.log("初始化华为推送")
            
            try {
                // 通过反射调用HuaWeiRegister注册
                val cls = Class.forName("com.alibaba.sdk.android.push.huawei.HuaWeiRegister")
                // The declared parameter is Application, not Context. getMethod matches types
                // exactly, so looking it up with Context would fail.
                val method = cls.getMethod("register", Application::class.java)
                method.invoke(null, application)
                console.log("华为推送通道注册成功")
            } catch (e: ClassNotFoundException) {
                console.log("华为推送SDK未找到")
            }
            
        } catch (e: Exception) {
            console.log("华为推送通道注册失败: ${e.message}")
        }
    }

    /**
     * 初始化荣耀推送通道
     * @param application Application实例
     * @param options 配置选项
     */
    private fun initHonorChannel(application: Application, options: UTSJSONObject?) {
        try {
            console.log("初始化荣耀推送")
            
            try {
                // 通过反射调用HonorRegister注册
                val cls = Class.forName("com.alibaba.sdk.android.push.HonorRegister")
                // Honor's class sits in a different package from the register classes of Xiaomi,
                // OPPO, VIVO, Meizu and FCM.
                val method = cls.getMethod("register", Application::class.java)
                method.invoke(null, application)
                console.log("荣耀推送通道注册成功")
            } catch (e: ClassNotFoundException) {
                console.log("荣耀推送SDK未找到")
            }
            
        } catch (e: Exception) {
            console.log("荣耀推送通道注册失败: ${e.message}")
        }
    }

    /**
     * 初始化OPPO推送通道
     * @param application Application实例
     * @param options 配置选项
     */
    private fun initOppoChannel(application: Application, options: UTSJSONObject?) {
        try {
            // OPPO requires appKey plus appSecret, unlike Xiaomi and Meizu, which use appId plus
            // appKey.
            val appKey = options?.get("appKey") as? String
            val appSecret = options?.get("appSecret") as? String
            
            if (appKey.isNullOrEmpty() || appSecret.isNullOrEmpty()) {
                console.log("OPPO推送参数不完整，appKey或appSecret为空")
                return
            }
            
            console.log("初始化OPPO推送: appKey=$appKey")
            
            // 使用反射调用OPPO推送SDK
            try {
                val cls = Class.forName("com.alibaba.sdk.android.push.register.OppoRegister")
                val method = cls.getMethod("register", 
                    Context::class.java, 
                    String::class.java, 
                    String::class.java
                )
                method.invoke(null, application, appKey, appSecret)
                console.log("OPPO推送通道注册成功")
            } catch (e: ClassNotFoundException) {
                console.log("OPPO推送SDK未找到")
            }
            
        } catch (e: Exception) {
            console.log("OPPO推送通道注册失败: ${e.message}")
        }
    }

    /**
     * 初始化VIVO推送通道
     * @param application Application实例
     * @param options 配置选项
     */
    private fun initVivoChannel(application: Application, options: UTSJSONObject?) {
        try {
            console.log("初始化VIVO推送")
            
            // 使用反射调用VIVO推送SDK
            try {
                val cls = Class.forName("com.alibaba.sdk.android.push.register.VivoRegister")
                // VIVO registers with a Context only and takes no values from options.
                val method = cls.getMethod("register", Context::class.java)
                method.invoke(null, application)
                console.log("VIVO推送通道注册成功")
            } catch (e: ClassNotFoundException) {
                console.log("VIVO推送SDK未找到")
            }
            
        } catch (e: Exception) {
            console.log("VIVO推送通道注册失败: ${e.message}")
        }
    }

    /**
     * 初始化魅族推送通道
     * @param application Application实例
     * @param options 配置选项
     */
    private fun initMeizuChannel(application: Application, options: UTSJSONObject?) {
        try {
            // Same rule as Xiaomi: both appId and appKey must be non-empty strings, or
            // registration is skipped.
            val appId = options?.get("appId") as? String
            val appKey = options?.get("appKey") as? String
            
            if (appId.isNullOrEmpty() || appKey.isNullOrEmpty()) {
                console.log("魅族推送参数不完整，appId或appKey为空")
                return
            }
            
            console.log("初始化魅族推送: appId=$appId")
            
            // 使用反射调用魅族推送SDK
            try {
                val cls = Class.forName("com.alibaba.sdk.android.push.register.MeizuRegister")
                val method = cls.getMethod("register", 
                    Context::class.java, 
                    String::class.java, 
                    String::class.java
                )
                method.invoke(null, application, appId, appKey)
                console.log("魅族推送通道注册成功")
            } catch (e: ClassNotFoundException) {
                console.log("魅族推送SDK未找到")
            }
            
        } catch (e: Exception) {
            console.log("魅族推送通道注册失败: ${e.message}")
        }
    }

    /**
     * 初始化FCM推送通道
     * @param application Application实例
     * @param options 配置选项
     */
    private fun initFcmChannel(application: Application, options: UTSJSONObject?) {
        try {
            // FCM needs all four values as non-empty strings. If any one is missing, the method
            // logs and returns without registering.
            val senderId = options?.get("senderId") as? String
            val applicationId = options?.get("applicationId") as? String
            val projectId = options?.get("projectId") as? String
            val apiKey = options?.get("apiKey") as? String
            
            if (senderId.isNullOrEmpty() || applicationId.isNullOrEmpty() || 
                projectId.isNullOrEmpty() || apiKey.isNullOrEmpty()) {
                console.log("FCM推送参数不完整")
                return
            }
            
            console.log("初始化FCM推送: projectId=$projectId")
            
            // 使用反射调用FCM推送SDK
            try {
                // FCM registration goes through the GcmRegister class, which takes a Context and
                // four strings.
                val cls = Class.forName("com.alibaba.sdk.android.push.register.GcmRegister")
                val method = cls.getMethod("register", 
                    Context::class.java, 
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java
                )
                // The arguments are positional: senderId, applicationId, projectId, apiKey must
                // stay in the order of the four String parameters above.
                method.invoke(null, application, senderId, applicationId, projectId, apiKey)
                console.log("FCM推送通道注册成功")
            } catch (e: ClassNotFoundException) {
                console.log("FCM推送SDK未找到")
            }
            
        } catch (e: Exception) {
            console.log("FCM推送通道注册失败: ${e.message}")
        }
    }
}
