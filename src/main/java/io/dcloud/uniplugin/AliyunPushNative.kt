/*
 * Wraps the Aliyun push SDK as one process-wide singleton whose fields carry the SDK service, the
 * init options and the event callbacks between calls. init validates the options, initializes
 * PushServiceFactory and registers the device. It reports success only after a delayed, retried
 * lookup finds a device ID of 32 hex characters. Account, alias and tag calls forward to the
 * stored CloudPushService and turn its CommonCallback into functions read from a UTSJSONObject or
 * into Kotlin lambdas; until init has stored that service they report SDK_NOT_INITIALIZED. Other
 * helpers manage notification channels, permission checks, settings screens, a reflective vivo
 * regId read and vendor channel setup.
 */
package io.dcloud.uniplugin

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationManagerCompat

import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import io.dcloud.uts.toString

import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import org.json.JSONObject

/**
 * 阿里云推送原生服务  
 */
object AliyunPushNative {

    private const val TAG = "AliyunPushNative"
    /**
     * Becomes true only in the register onSuccess callback. It is reset to false at the start of
     * every init call and on each init failure path. getDeviceId reads it only to choose a log
     * message.
     */
    private var isInitialized: Boolean = false
    /**
     * Stays null until init gets past parameter validation and PushServiceFactory.init. Every
     * account, alias and tag method checks it with ?. and falls back to an SDK_NOT_INITIALIZED
     * failure when it is null.
     */
    private var cloudPushService: CloudPushService? = null
    /**
     * appKey and appSecret are overwritten from the options before they are validated, so they
     * keep the last values passed to init even when that call fails.
     */
    private var appKey: String? = null
    private var appSecret: String? = null
    /**
     * Gates most of the Log output in this object. getVivoRegId, initVendorChannel and the early
     * init errors log whatever its value is.
     */
    private var isDebug: Boolean = false
    /**
     * Set to the init callback just before the SDK is initialized. It is a separate reference from
     * the callback captured by the register listener.
     */
    private var initCallback: ((success: Boolean, info: UTSJSONObject, error: String?) -> Unit)? = null

    @JvmField var onMessageCallback: ((message: Any?) -> Unit)? = null
    @JvmField var onNotificationCallback: ((notification: Any?) -> Unit)? = null
    @JvmField var onNotificationClickCallback: ((notification: Any?) -> Unit)? = null
    @JvmField var onNotificationRemoveCallback: ((notificationId: String) -> Unit)? = null
    @JvmField var msgBeforeCallback: UTSJSONObject? = null

    /**
     * The three setters below wrap the caller's non-null callback, so a null message, notification
     * or click payload is dropped instead of being passed on.
     */
    fun setOnMessageCallback(callback: (message: Any) -> Unit) {
        onMessageCallback = { it?.let(callback) }
    }

    fun setOnNotificationCallback(callback: (notification: Any) -> Unit) {
        onNotificationCallback = { it?.let(callback) }
    }

    fun setOnNotificationClickCallback(callback: (notification: Any) -> Unit) {
        onNotificationClickCallback = { it?.let(callback) }
    }

    /**
     * Stored as given, with no wrapping, because the notification ID parameter is already
     * non-null.
     */
    fun setOnNotificationRemoveCallback(callback: (notificationId: String) -> Unit) {
        onNotificationRemoveCallback = callback
    }

    /** A vendor notification click that came before any click callback was set. */
    fun getMsgBeforeCallback(): UTSJSONObject? = msgBeforeCallback

    /**
     * Passing null clears the stored click. Reading it through getMsgBeforeCallback does not clear
     * it.
     */
    fun setMsgBeforeCallback(message: UTSJSONObject?) {
        msgBeforeCallback = message
    }

    /**
     * Every early exit builds an info object with success=false and the error text, hands it to
     * callback and returns. On the normal path the result arrives later and asynchronously, either
     * through retryGetDeviceId or through the register onFailed callback.
     */
    fun init(options: UTSJSONObject?, callback: (success: Boolean, info: UTSJSONObject, error: String?) -> Unit) {
        try {
            // The flag is reset first, so a re-init that fails leaves the service marked as not
            // initialized even if an earlier call succeeded.
            isInitialized = false
            if (options == null) {
                val error = "初始化参数不能为空"
                Log.e(TAG, error)
                val errorInfo = UTSJSONObject().apply {
                    set("success", false)
                    set("error", error)
                }
                callback(false, errorInfo, error)
                return
            }
            
            // getAppContext may return null when no app context is available yet. That case is
            // reported as an ordinary failure instead of being allowed to crash later.
            val context = UTSAndroid.getAppContext()
            if (context == null) {
                val error = "无法获取Android Context"
                Log.e(TAG, error)
                val errorInfo = UTSJSONObject().apply {
                    set("success", false)
                    set("error", error)
                }
                callback(false, errorInfo, error)
                return
            }
            
            // The values are read with safe casts, so a non-String key or secret becomes null and
            // then fails the empty check below. A missing or non-Boolean debug value means false.
            appKey = options.get("appKey") as? String
            appSecret = options.get("appSecret") as? String
            isDebug = (options.get("debug") as? Boolean) ?: false
            
            console.log("开始初始化推送服务 " + appKey)
            
            // 验证必要参数
            if (appKey.isNullOrEmpty() || appSecret.isNullOrEmpty()) {
                val error = "AppKey和AppSecret不能为空"
                Log.e(TAG, error)
                val errorInfo = UTSJSONObject().apply {
                    set("success", false)
                    set("error", error)
                }
                callback(false, errorInfo, error)
                return
            }
            
            // Assigned only after validation passes, so a rejected call does not replace the
            // callback from an earlier call.
            initCallback = callback
            
            // The cast to Application throws ClassCastException if the application context is not
            // an Application. The catch block below turns that into a failed callback.
            PushServiceFactory.init(PushInitConfig.Builder()
                .application(context.applicationContext as Application)
                .appKey(this.appKey)
                .appSecret(this.appSecret)
                .build())
            
            console.log("完成appKey设置 " + appKey)
            
            // 获取CloudPushService
            cloudPushService = PushServiceFactory.getCloudPushService()
            // The SDK factory can return no service. In that case the failure is reported before
            // register is attempted, and cloudPushService stays null for every later call.
            if (cloudPushService == null) {
                val errorMsg = "CloudPushService获取失败"
                Log.e(TAG, errorMsg)
                val errorInfo = UTSJSONObject().apply {
                    set("success", false)
                    set("error", errorMsg)
                }
                callback(false, errorInfo, errorMsg)
                return
            }
            
            console.log("CloudPushService获取成功，开始注册...")
            
            // 注册推送，成功后重试获取设备ID
            cloudPushService?.register(context.applicationContext as Application, object : CommonCallback {
                // Registration succeeding does not yet yield a usable device ID, so the callback
                // is deferred to the retry chain. The first attempt runs after 1 second.
                override fun onSuccess(response: String?) {
                    isInitialized = true
                    console.log("推送注册成功: " + response)
                    
                    // 延迟获取设备ID，增加重试机制
                    retryGetDeviceId(callback, response, 0)
                }
                
                // A null errorCode or errorMessage shows up as "null" inside the error text but as
                // an empty string in the separate errorCode and errorMessage fields.
                override fun onFailed(errorCode: String?, errorMessage: String?) {
                    isInitialized = false
                    val error = "推送注册失败: $errorCode - $errorMessage"
                    console.log(error)
                    
                    val errorInfo = UTSJSONObject().apply {
                        set("success", false)
                        set("error", error)
                        set("errorCode", errorCode ?: "")
                        set("errorMessage", errorMessage ?: "")
                    }
                    callback(false, errorInfo, error)
                }
            })
            
        } catch (e: Exception) {
            // Catches anything thrown before register returns, such as a failed cast or an SDK
            // exception. Only the stack trace depends on isDebug; the callback always receives the
            // exception's class name.
            isInitialized = false
            val error = "初始化异常: ${e.message}"
            if (isDebug) {
                Log.e(TAG, error, e)
            }
            
            val errorInfo = UTSJSONObject().apply {
                set("success", false)
                set("error", error)
                set("exception", e.javaClass.simpleName)
            }
            callback(false, errorInfo, error)
        }
    }

    /**
     * 获取设备ID
     */
    fun getDeviceId(): String {
        // Returns a non-empty string only when it passes isValidDeviceId, and returns ""
        // otherwise. The stored service is tried first and the factory's service second. The
        // result never depends on isInitialized, which only changes the log text.
        return try {
            if (isDebug) {
                Log.d(TAG, "开始获取设备ID，初始化状态: $isInitialized")
            }
            var deviceId: String? = null
            
            // 方法1：优先使用已保存的cloudPushService实例获取设备ID
            try {
                // A missing service gives null here and moves on to the second method. An
                // exception is logged and also moves on.
                deviceId = cloudPushService?.deviceId
                if (isDebug) {
                    Log.d(TAG, "方法1 cloudPushService.deviceId: $deviceId")
                }
            } catch (e: Exception) {
                if (isDebug) {
                    Log.w(TAG, "方法1获取设备ID失败: ${e.message}")
                }
            }
            
            // 方法2：如果方法1失败，尝试通过PushServiceFactory获取
            if (deviceId.isNullOrEmpty()) {
                // Covers the case where cloudPushService is still null but the factory already
                // holds a service, for example when getDeviceId runs before init has assigned the
                // field.
                try {
                    val service = PushServiceFactory.getCloudPushService()
                    deviceId = service?.deviceId
                    if (isDebug) {
                        Log.d(TAG, "方法2 PushServiceFactory.getCloudPushService().deviceId: $deviceId")
                    }
                } catch (e: Exception) {
                    if (isDebug) {
                        Log.w(TAG, "方法2获取设备ID失败: ${e.message}")
                    }
                }
            }
            
            // 验证设备ID的有效性
            if (!deviceId.isNullOrEmpty() && isValidDeviceId(deviceId)) {
                if (isDebug) {
                    Log.d(TAG, "获取到有效设备ID: $deviceId")
                }
                deviceId
            } else {
                if (isDebug) {
                    Log.w(TAG, "设备ID无效或为空: $deviceId，可能SDK未完全初始化")
                }
                
                // Both branches return the same empty string. Callers can tell "not ready" apart
                // only by calling again, as retryGetDeviceId does.
                if (!isInitialized) {
                    if (isDebug) {
                        Log.w(TAG, "推送服务未初始化，返回空设备ID")
                    }
                    return ""
                } else {
                    if (isDebug) {
                        Log.w(TAG, "无法获取有效的阿里云设备ID，等待初始化重试")
                    }
                    return ""
                }
            }
        } catch (e: Exception) {
            if (isDebug) {
                Log.e(TAG, "获取设备ID异常", e)
            }
            return ""
        }
    }

    /**
     * 获取 VIVO 推送 RegId
     */
    fun getVivoRegId(): String {
        // Reads the vivo SDK by reflection, so this compiles and runs without that SDK. If the
        // class is missing, Class.forName throws and the catch returns "". Any failure gives "".
        return try {
            val context = UTSAndroid.getAppContext()
            if (context == null) {
                Log.w(TAG, "获取vivo regId失败：Context为空")
                return ""
            }
            
            // 通过反射调用 VIVO SDK
            val pushClientClass = Class.forName("com.vivo.push.PushClient")
            // getInstance is static, hence the null receiver. A null instance ends the lookup with
            // "".
            val getInstanceMethod = pushClientClass.getMethod("getInstance", Context::class.java)
            val pushClientInstance = getInstanceMethod.invoke(null, context) ?: return ""
            
            // 查找 getRegId 方法
            val candidates = pushClientClass.methods.filter { it.name == "getRegId" }
            // All public getRegId overloads are collected first. A no-argument version is
            // preferred, and a one-argument listener version is the fallback.
            if (candidates.isEmpty()) {
                Log.w(TAG, "获取vivo regId失败：未找到getRegId方法")
                return ""
            }
            
            // 无参方法直接返回结果
            val noArgMethod = candidates.find { it.parameterCount == 0 }
            // The synchronous result is returned even when empty. In that case the listener
            // overload is not tried.
            if (noArgMethod != null) {
                val token = noArgMethod.invoke(pushClientInstance)?.toString(10) ?: ""
                if (token.isNotEmpty()) {
                    Log.i(TAG, "获取vivo regId成功(同步): $token")
                }
                return token
            }

            // 带监听器方法，通过回调返回结果
            val listenerMethod = candidates.find { it.parameterCount == 1 }
            // The single parameter type is treated as a listener interface, and a dynamic proxy
            // implements it.
            if (listenerMethod != null) {
                val paramType = listenerMethod.parameterTypes[0]
                // 使用同步等待
                val latch = CountDownLatch(1)
                // The AtomicReference carries the token from whichever thread runs the SDK's
                // listener back to this thread. It starts as "", which is what gets returned on
                // failure or timeout.
                val resultRef = AtomicReference("")
                
                // Builds the listener as a java.lang.reflect.Proxy over the parameter type. This
                // requires that type to be an interface; otherwise newProxyInstance throws and the
                // catch returns "".
                val proxy = Proxy.newProxyInstance(
                    paramType.classLoader,
                    arrayOf(paramType)
                ) { _, method, args ->
                    val methodName = method?.name ?: ""
                    // Any listener method whose name contains "Success" (ignoring case) takes its
                    // first argument as the token. A name containing "Fail" releases the wait with
                    // the token still "". Calls to any other method are ignored and leave the
                    // latch armed.
                    if (methodName.contains("Success", ignoreCase = true)) {
                        val token = args?.firstOrNull()?.toString(10) ?: ""
                        resultRef.set(token)
                        latch.countDown()
                    } else if (methodName.contains("Fail", ignoreCase = true)) {
                        latch.countDown()
                    }
                    // The proxy returns null for every method. That suits void listener methods; a
                    // method with a primitive return type would throw when called.
                    null
                }
                
                listenerMethod.invoke(pushClientInstance, proxy)
                
                // Blocks the calling thread for at most 2 seconds. The result of await is ignored,
                // so a timeout simply returns whatever token was set, normally "".
                latch.await(2, TimeUnit.SECONDS)
                val token = resultRef.get()
                
                if (token.isNotEmpty()) {
                    Log.i(TAG, "获取vivo regId成功(回调): $token")
                }
                return token
            }
            ""
        } catch (e: Exception) {
            // Unlike most helpers here, this logs on every failure, whatever the value of isDebug.
            Log.e(TAG, "获取vivo regId异常: ${e.message}", e)
            ""
        }
    }

    /**
     * 验证设备ID格式是否有效
     */
    private fun isValidDeviceId(deviceId: String): Boolean {
        // 检查是否符合无连字符的UUID格式（32位十六进制字符）
        val cleanUuidPattern = "^[a-f0-9]{32}$".toRegex()
        // Accepts exactly 32 lowercase hex characters. For example, a hyphenated 36-character
        // UUID, any uppercase letter or an empty string all return false.
        return cleanUuidPattern.matches(deviceId)
    }
    
    /**
     * 重试获取设备ID
     */
    private fun retryGetDeviceId(callback: (success: Boolean, info: UTSJSONObject, error: String?) -> Unit,
                                response: String?, retryCount: Int) {
        // Makes up to maxRetries attempts, numbered by retryCount from 0 to 4. The callback fires
        // once at the end of the chain: on the first valid ID, or after the attempt with
        // retryCount 4.
        val maxRetries = 5
        // The delay grows linearly, giving waits of 1, 2, 3, 4 and 5 seconds before attempts 0 to
        // 4. If every attempt fails, the failure is reported about 15 seconds after register
        // succeeded.
        val delayMs = (retryCount + 1) * 1000L // 递增延迟：1秒，2秒，3秒...
        
        // The callback is posted to the main looper, so each check and the final callback run on
        // the main thread, whichever thread the SDK used for onSuccess.
        Handler(Looper.getMainLooper()).postDelayed({
            val deviceId = getDeviceId()
            
            if (isDebug) {
                Log.d(TAG, "第${retryCount + 1}次尝试获取设备ID: $deviceId")
            }
            
            // The check repeats getDeviceId's own validation. That is redundant but harmless,
            // because getDeviceId already returns "" for any invalid ID.
            if (!deviceId.isNullOrEmpty() && isValidDeviceId(deviceId)) {
                if (isDebug) {
                    Log.d(TAG, "成功获取有效设备ID: $deviceId")
                }
                val successInfo = UTSJSONObject().apply {
                    set("success", true)
                    set("deviceId", deviceId)
                    set("message", "初始化成功")
                    set("response", response ?: "")
                    set("retryCount", retryCount)
                }
                callback(true, successInfo, null)
            } else if (retryCount < maxRetries - 1) {
                // 继续重试
                if (isDebug) {
                    Log.w(TAG, "设备ID无效，${delayMs/1000}秒后进行第${retryCount + 2}次重试")
                }
                // Each retry schedules a fresh delayed post instead of looping, so nothing blocks
                // between attempts. For example, after attempt 0 fails, attempt 1 is posted with a
                // 2-second delay.
                retryGetDeviceId(callback, response, retryCount + 1)
            } else {
                // 达到最大重试次数
                if (isDebug) {
                    Log.e(TAG, "重试${maxRetries}次后仍无法获取有效设备ID，最终设备ID: $deviceId")
                }
                // Reached when retryCount is 4, since 4 < maxRetries - 1 is false. The reported
                // retryCount is therefore 4, even though five attempts were made.
                val errorInfo = UTSJSONObject().apply {
                    set("success", false)
                    set("deviceId", "")
                    set("message", "推送注册成功，但未获取到有效设备ID")
                    set("response", response ?: "")
                    set("retryCount", retryCount)
                    set("error", "设备ID格式可能不正确")
                }
                callback(false, errorInfo, "推送注册成功，但未获取到有效设备ID")
            }
        }, delayMs)
    }

    /**
     * 绑定账号（别名）
     */
    fun bindAccount(account: String, callback: UTSJSONObject) {
        // When cloudPushService is null (init not run or failed before it was set), onFailed gets
        // SDK_NOT_INITIALIZED. The same holds for every method below that uses cloudPushService?.
        cloudPushService?.bindAccount(account, object : CommonCallback {
            // The handlers are read from the callback object at the moment the SDK answers. A
            // missing key, or a value that is not the expected function type, gives null through
            // as?, and the result is then dropped without notice.
            override fun onSuccess(response: String?) {
                val onSuccess = callback["onSuccess"] as? ((String) -> Unit)
                onSuccess?.invoke(response ?: "")
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                val onFailed = callback["onFailed"] as? ((String, String) -> Unit)
                onFailed?.invoke(errorCode ?: "", errorMessage ?: "")
            }
        }) ?: (callback["onFailed"] as? ((String, String) -> Unit))?.invoke("SDK_NOT_INITIALIZED", "SDK未初始化")
    }

    /**
     * 解绑账号
     */
    fun unbindAccount(callback: UTSJSONObject) {
        // Same pattern as bindAccount: the ?: fallback runs only when cloudPushService is null,
        // because a call that goes through yields Unit, which is non-null.
        cloudPushService?.unbindAccount(object : CommonCallback {
            override fun onSuccess(response: String?) {
                val onSuccess = callback["onSuccess"] as? ((String) -> Unit)
                onSuccess?.invoke(response ?: "")
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                val onFailed = callback["onFailed"] as? ((String, String) -> Unit)
                onFailed?.invoke(errorCode ?: "", errorMessage ?: "")
            }
        }) ?: (callback["onFailed"] as? ((String, String) -> Unit))?.invoke("SDK_NOT_INITIALIZED", "SDK未初始化")
    }

    /**
     * 添加别名
     */
    fun addAlias(alias: String, callback: UTSJSONObject) {
        cloudPushService?.addAlias(alias, object : CommonCallback {
            override fun onSuccess(response: String?) {
                val onSuccess = callback["onSuccess"] as? ((String) -> Unit)
                onSuccess?.invoke(response ?: "")
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                val onFailed = callback["onFailed"] as? ((String, String) -> Unit)
                onFailed?.invoke(errorCode ?: "", errorMessage ?: "")
            }
        }) ?: (callback["onFailed"] as? ((String, String) -> Unit))?.invoke("SDK_NOT_INITIALIZED", "SDK未初始化")
    }

    /**
     * 移除别名
     */
    fun removeAlias(alias: String, callback: UTSJSONObject) {
        cloudPushService?.removeAlias(alias, object : CommonCallback {
            override fun onSuccess(response: String?) {
                val onSuccess = callback["onSuccess"] as? ((String) -> Unit)
                onSuccess?.invoke(response ?: "")
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                val onFailed = callback["onFailed"] as? ((String, String) -> Unit)
                onFailed?.invoke(errorCode ?: "", errorMessage ?: "")
            }
        }) ?: (callback["onFailed"] as? ((String, String) -> Unit))?.invoke("SDK_NOT_INITIALIZED", "SDK未初始化")
    }

    /**
     * 绑定标签
     */
    fun bindTag(target: Int, tags: Any, alias: String?, callback: UTSJSONObject) {
        // This wrapper is built once so that the same onFailed lookup serves both real SDK
        // failures and the SDK_NOT_INITIALIZED fallback below.
        val wrappedCallback = object : CommonCallback {
            override fun onSuccess(response: String?) {
                val onSuccess = callback["onSuccess"] as? ((String) -> Unit)
                onSuccess?.invoke(response ?: "")
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                val onFailed = callback["onFailed"] as? ((String, String) -> Unit)
                onFailed?.invoke(errorCode ?: "", errorMessage ?: "")
            }
        }

        // An Array or a List is converted element by element, and a null element becomes the
        // string "null". Any other value becomes a one-element array: a list of "a" and "b" gives
        // ["a", "b"], while a single value gives a single tag.
        val tagsArray: Array<String> = if (tags is Array<*>) {
            tags.map { it.toString() }.toTypedArray()
        } else if (tags is List<*>) {
            tags.map { it.toString() }.toTypedArray()
        } else {
             arrayOf(tags.toString(10))
        }

        // target and alias go to the SDK unchanged; this method does not check target.
        cloudPushService?.bindTag(target, tagsArray, alias, wrappedCallback)
            ?: wrappedCallback.onFailed("SDK_NOT_INITIALIZED", "SDK未初始化")
    }

    /**
     * 解绑标签
     */
    fun unbindTag(target: Int, tags: Any, alias: String?, callback: UTSJSONObject) {
        // Mirrors bindTag, with the same tag conversion and the same not-initialized fallback.
        val wrappedCallback = object : CommonCallback {
            override fun onSuccess(response: String?) {
                val onSuccess = callback["onSuccess"] as? ((String) -> Unit)
                onSuccess?.invoke(response ?: "")
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                val onFailed = callback["onFailed"] as? ((String, String) -> Unit)
                onFailed?.invoke(errorCode ?: "", errorMessage ?: "")
            }
        }

        val tagsArray: Array<String> = if (tags is Array<*>) {
            tags.map { it.toString() }.toTypedArray()
        } else if (tags is List<*>) {
            tags.map { it.toString() }.toTypedArray()
        } else {
             arrayOf(tags.toString(10))
        }

        cloudPushService?.unbindTag(target, tagsArray, alias, wrappedCallback)
            ?: wrappedCallback.onFailed("SDK_NOT_INITIALIZED", "SDK未初始化")
    }

    /**
     * 创建通知通道(Android 8.0+)
     */
    fun createChannel(options: UTSJSONObject): Boolean {
        // Returns true only when a channel was handed to NotificationManager. A version below
        // Android 8.0 and any exception both return false, so false does not always mean an error
        // occurred.
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The current activity is preferred, and the application context is the fallback.
                val context = UTSAndroid.getUniActivity() ?: UTSAndroid.getAppContext()
                if (context == null) {
                    if (isDebug) {
                        Log.e(TAG, "无法获取Context，创建通知通道失败")
                    }
                    return false
                }
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // id, name and desc must be present Strings. A missing or mistyped value makes the
                // hard cast throw, and the method returns false without creating a channel.
                val channelId = options["id"] as String
                val channelName = options["name"] as String
                val channelDesc = options["desc"] as String
                // Any Number is accepted and truncated to Int. If the key is missing or not a
                // number, IMPORTANCE_DEFAULT is used.
                val importance = (options["importance"] as? Number)?.toInt() ?: NotificationManager.IMPORTANCE_DEFAULT

                val channel = NotificationChannel(channelId, channelName, importance).apply {
                    description = channelDesc

                    // 设置气泡提示 (Android 10+)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Each optional setting below is applied only when its key is present. A
                        // present value of the wrong type throws, which ends channel creation with
                        // false.
                        options["allowBubbles"]?.let { setAllowBubbles(it as Boolean) }
                    }

                    // 设置闪光灯
                    options["light"]?.let { enableLights(it as Boolean) }
                    // An unparseable color string does not fail the call; parseColor substitutes
                    // Color.BLUE.
                    options["lightColor"]?.let { lightColor = parseColor(it as String) }

                    // 设置角标显示
                    options["showBadge"]?.let { setShowBadge(it as Boolean) }

                    // 设置震动
                    options["vibration"]?.let { enableVibration(it as Boolean) }
                    options["vibrationPattern"]?.let {
                        // The value must be a List of Numbers, each converted to milliseconds as a
                        // Long. For example, a list of 0, 200 and 100 becomes a LongArray of 0L,
                        // 200L and 100L.
                        vibrationPattern = (it as List<*>).map { pattern -> (pattern as Number).toLong() }
                            .toLongArray()
                    }
                }

                // Calling createNotificationChannel again with an existing ID updates that channel
                // instead of adding a duplicate, so repeating this call is allowed.
                notificationManager.createNotificationChannel(channel)
                true
            } else {
                // Android 8.0 以下版本不需要创建通道
                false
            }
        } catch (e: Exception) {
            if (isDebug) {
                Log.e(TAG, "创建通知通道异常", e)
            }
            false
        }
    }

    /**
     * 检查通知权限是否开启 (支持 Android 8.0 通道级检测)
     */
    fun isNotificationEnabled(channelId: String? = null): Boolean {
        // Any failure, including a missing context, is reported as false, which makes it look the
        // same as notifications being disabled.
        return try {
            val context = UTSAndroid.getUniActivity() ?: UTSAndroid.getAppContext()
            if (context == null) {
                if (isDebug) {
                    Log.e(TAG, "无法获取Context，检查通知权限失败")
                }
                return false
            }
            val notificationManagerCompat = NotificationManagerCompat.from(context)
            // In the per-channel branch the app-wide switch must be on too. A channel that does
            // not exist counts as enabled; only IMPORTANCE_NONE counts as disabled.
            if (channelId != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channel = notificationManager.getNotificationChannel(channelId)
                // 应用级开关开启，且通道不存在或通道重要性不是 NONE 时，返回 true
                notificationManagerCompat.areNotificationsEnabled() &&
                    (channel == null || channel.importance != NotificationManager.IMPORTANCE_NONE)
            } else {
                // Also used when a channelId is given on a version below Android 8.0, where the
                // channel is ignored.
                notificationManagerCompat.areNotificationsEnabled()
            }
        } catch (e: Exception) {
            if (isDebug) {
                Log.e(TAG, "检查通知权限异常", e)
            }
            false
        }
    }

    /**
     * 跳转到通知设置界面
     */
    fun goNotificationSettings(channelId: String? = null) {
        // Fails quietly: a missing context or a failed startActivity is at most logged, and the
        // caller gets no result.
        try {
            val context = UTSAndroid.getUniActivity() ?: UTSAndroid.getAppContext()
            if (context == null) {
                if (isDebug) {
                    Log.e(TAG, "无法获取Context，跳转通知设置失败")
                }
                return
            }
            val intent: Intent
            // The channel-specific screen is only available from Android 8.0. Below that, or with
            // no channelId, the app-wide notification settings screen opens instead.
            if (channelId != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.packageName)
                intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, channelId)
            } else {
                intent = Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.packageName)
            }
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context, so the flag is added only in that case.
            if (context is Activity) {
                context.startActivity(intent)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        } catch (e: Exception) {
             if(isDebug) Log.e(TAG, "跳转通知设置异常", e)
        }
    }
    
    /**
     * 查询别名列表
     */
    fun listAliases(callback: (success: Boolean, aliases: UTSArray<String>, error: String?) -> Unit) {
        // The callback receives either a filled array with success=true, or an empty array with an
        // error text. A null service, an SDK failure and a thrown exception each produce a
        // distinct message prefix.
        try {
            cloudPushService?.listAliases(object : CommonCallback {
                override fun onSuccess(response: String?) {
                    try {
                        // 解析响应字符串获取别名列表
                        val aliases = parseAliasesFromResponse(response)
                        val aliasArray = UTSArray<String>()
                        aliases.forEach { alias ->
                            aliasArray.add(alias)
                        }
                        // parseAliasesFromResponse catches its own errors and returns an empty
                        // array. A malformed response therefore arrives here as a successful empty
                        // list, not as a failure.
                        callback(true, aliasArray, null)
                    } catch (e: Exception) {
                        callback(false, UTSArray<String>(), "解析别名列表失败: ${e.message}")
                    }
                }

                override fun onFailed(errorCode: String?, errorMessage: String?) {
                    // A null errorCode or errorMessage appears as "null" in the message text.
                    callback(false, UTSArray<String>(), "查询别名失败: $errorCode - $errorMessage")
                }
            }) ?: callback(false, UTSArray<String>(), "查询别名失败: SDK_NOT_INITIALIZED - SDK未初始化")
        } catch (e: Exception) {
            callback(false, UTSArray<String>(), "查询别名异常: ${e.message}")
        }
    }
    
    /**
     * 查询账号列表
     */
    fun listAccount(callback: (success: Boolean, account: String?, error: String?) -> Unit) {
        try {
            // 直接返回空结果
            callback(true, null, null)
        } catch (e: Exception) {
            callback(false, null, "查询账号异常: ${e.message}")
        }
    }
    
    /**
     * 查询标签列表
     */
    fun listTags(target: Int, alias: String?, callback: (success: Boolean, tags: UTSArray<String>, error: String?) -> Unit) {
        // Only target is passed to the SDK's listTags; the alias parameter is not used in the
        // query.
        try {
            cloudPushService?.listTags(target, object : CommonCallback {
                override fun onSuccess(response: String?) {
                    try {
                        // 解析响应字符串获取标签列表
                        val tags = parseTagsFromResponse(response)
                        val tagArray = UTSArray<String>()
                        tags.forEach { tag ->
                            tagArray.add(tag)
                        }
                        callback(true, tagArray, null)
                    } catch (e: Exception) {
                        callback(false, UTSArray<String>(), "解析标签列表失败: ${e.message}")
                    }
                }

                override fun onFailed(errorCode: String?, errorMessage: String?) {
                    callback(false, UTSArray<String>(), "查询标签失败: $errorCode - $errorMessage")
                }
            }) ?: callback(false, UTSArray<String>(), "查询标签失败: SDK_NOT_INITIALIZED - SDK未初始化")
        } catch (e: Exception) {
            callback(false, UTSArray<String>(), "查询标签异常: ${e.message}")
        }
    }
    
    /**
     * 解析别名列表响应
     */
    private fun parseAliasesFromResponse(response: String?): Array<String> {
        // Expects a JSON object with an "aliases" array of strings. A null or empty response, a
        // missing key or invalid JSON all yield an empty array.
        return try {
            if (response.isNullOrEmpty()) {
                emptyArray()
            } else {
                // 尝试解析JSON响应
                val jsonObject = JSONObject(response)
                // optJSONArray returns null when the key is absent or not an array. getString
                // converts non-string elements to their string form.
                val aliasesArray = jsonObject.optJSONArray("aliases")
                if (aliasesArray != null) {
                    Array(aliasesArray.length()) { i ->
                        aliasesArray.getString(i)
                    }
                } else {
                    emptyArray()
                }
            }
        } catch (e: Exception) {
            if (isDebug) {
                Log.e(TAG, "解析别名列表失败", e)
            }
            emptyArray()
        }
    }
    
    /**
     * 解析标签列表响应
     */
    private fun parseTagsFromResponse(response: String?): Array<String> {
        // Same contract as parseAliasesFromResponse, but reads the "tags" key.
        return try {
            if (response.isNullOrEmpty()) {
                emptyArray()
            } else {
                // 尝试解析JSON响应
                val jsonObject = JSONObject(response)
                val tagsArray = jsonObject.optJSONArray("tags")
                if (tagsArray != null) {
                    Array(tagsArray.length()) { i ->
                        tagsArray.getString(i)
                    }
                } else {
                    emptyArray()
                }
            }
        } catch (e: Exception) {
            if (isDebug) {
                Log.e(TAG, "解析标签列表失败", e)
            }
            emptyArray()
        }
    }
    
    /**
     * 设置消息监听器
     * 消息监听器通过AndroidManifest.xml注册，这里仅输出调试日志
     */
    fun setMessageListener() {
        try {
            if (isDebug) {
                Log.d(TAG, "消息监听器已通过AndroidManifest.xml注册")
            }
        } catch (e: Exception) {
            if (isDebug) {
                Log.e(TAG, "设置消息监听器异常", e)
            }
        }
    }

    /**
     * 解析颜色字符串
     */
    private fun parseColor(colorString: String): Int {
        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws on anything
        // else, which is mapped to blue here.
        return try {
            Color.parseColor(colorString)
        } catch (e: Exception) {
            Color.BLUE // 默认颜色
        }
    }
    
    /**
     * 初始化厂商通道
     * @param channelType 厂商通道类型
     * @param options 厂商配置参数
     */
    fun initVendorChannel(channelType: String, options: UTSJSONObject?) {
        // Failures are logged and swallowed, so the caller cannot tell whether the vendor channel
        // was set up.
        try {
            val context = UTSAndroid.getAppContext()
            if (context == null) {
                Log.e(TAG, "无法获取Application Context")
                return
            }
            // Throws ClassCastException if the application context is not an Application. That
            // exception is caught and logged below.
            val application = context.applicationContext as Application
            
            // 调用VendorChannelConfig初始化单个厂商通道
            VendorChannelConfig.initSingleVendorChannel(application, channelType, options)
        } catch (e: Exception) {
            Log.e(TAG, "初始化厂商通道失败: $channelType", e)
        }
    }

    /**
     * Returns the singleton object itself.
     */
    fun getInstance(): AliyunPushNative {
        return this
    }

}
