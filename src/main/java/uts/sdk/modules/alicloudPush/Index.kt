/*
 * Exposes the Android push operations to the UTS/JS layer by forwarding each call to
 * AliyunPushNative and turning its outcome into typed results or IUniError values. Account, alias
 * and tag calls pass the native side an object holding onSuccess/onFailed functions. Start and the
 * list queries instead pass one callback that receives a success flag. Native failures and thrown
 * exceptions both reach fail through createPushError, with a code read from AliyunPushErrorCode.
 * Functions without a fail callback catch exceptions and either log them or return a fallback such
 * as an empty string or false. The ByJs functions turn UTSCallback arguments into Kotlin lambdas,
 * caching each wrapper on the callback's fnJS field, and then call the plain function of the same
 * name.
 */
package uts.sdk.modules.alicloudPush

import io.dcloud.uniapp.IUniError
import io.dcloud.uniplugin.AliyunPushNative
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.console

// ==================== 命名空间对象 ====================

/**
 * 应用内通知显示模式
 */
val ForegroundNoticeMode: UTSJSONObject = _uO(
	"CALLBACK_ONLY" to 0,
	"SHOW_ONLY" to 1,
	"SHOW_AND_CALLBACK" to 2
)

val UniErrorSubject: String = "aliyun-push"

/**
 * 阿里云推送错误码
 */
val AliyunPushErrorCode: UTSJSONObject = _uO(
	// 初始化错误
	"INIT_FAILED" to 10001,
	"INVALID_PARAMS" to 10002,
	"SDK_NOT_INITIALIZED" to 10003,
	
	// 网络错误
	"NETWORK_ERROR" to 20001,
	"SERVER_ERROR" to 20002,
	"TIMEOUT_ERROR" to 20003,
	
	// 权限错误
	"PERMISSION_DENIED" to 30001,
	"NOTIFICATION_DISABLED" to 30002,
	
	// 平台错误
	"PLATFORM_NOT_SUPPORTED" to 40001,
	"VENDOR_CHANNEL_ERROR" to 40002,
	
	// 功能错误
	"ACCOUNT_BIND_FAILED" to 50001,
	"TAG_BIND_FAILED" to 50002,
	"ALIAS_ADD_FAILED" to 50003
)

/**
 * 错误码对应的错误信息
 */
val AliyunPushErrors: Map<Number, String> = Map<Number, String>(_uA(
	_uA(10001, "推送初始化失败"),
	_uA(10002, "参数无效"),
	_uA(10003, "SDK未初始化"),
	_uA(20001, "网络连接失败"),
	_uA(20002, "服务器错误"),
	_uA(20003, "请求超时"),
	_uA(30001, "权限被拒绝"),
	_uA(30002, "通知权限未开启"),
	_uA(40001, "平台不支持"),
	_uA(40002, "厂商通道错误"),
	_uA(50001, "账号绑定失败"),
	_uA(50002, "标签绑定失败"),
	_uA(50003, "别名添加失败")
))

// ==================== 错误处理 ====================

/**
 * 创建错误对象
 * @param errCode 错误码
 * @param errMsg 错误信息
 */
fun createPushError(errCode: Any?, errMsg: String?, data: UTSJSONObject? = null): IUniError {
	// The code is read from AliyunPushErrorCode by key. A key that is absent gives null, and this
	// cast then throws instead of returning an error. data is never null on the result:
	// a missing value becomes an empty object.
	return PushErrorImpl(
		errCode as Number,
		errMsg,
		data ?: _uO()
	)
}

// ==================== 初始化接口 ====================

/**
 * 初始化推送
 */
fun start(appKey: String, appSecret: String,
	success: ((res: PushInitResult) -> Unit)?, fail: ((res: IUniError) -> Unit)?) {
	// The catch only sees exceptions raised before AliyunPushNative.init returns. An exception
	// inside the callback, such as a failed deviceId cast, is caught here only if init invokes the
	// callback before returning.
	try {
		console.log("开始Android推送初始化", _uO(
			"appKey" to appKey
		));


		// 准备初始化参数
		val initOptions = _uO(
			"appKey" to appKey,
			"appSecret" to appSecret
		)
		// initOptions carries the real secret. This log replaces it with "***", and the log above
		// leaves it out entirely.
		console.log("开始初始化", _uO(
			"appKey" to appKey,
			"appSecret" to "***"
		));

		// 调用Native模块的init方法
		AliyunPushNative.init(initOptions, fun(isSuccess: Boolean, data: UTSJSONObject, message: String?) {
			// On success, data must hold deviceId as a String. A missing or non-String value makes
			// the cast throw instead of reaching success.
			if (isSuccess) {
				// Native返回的是 deviceId 字段
				val deviceId = data["deviceId"] as String;
				
				// 创建初始化结果
				val result = PushInitResult(deviceId, true)
				
				console.info("Android推送初始化成功", _uO(
					"deviceId" to deviceId
				));
				
				// success and fail are optional everywhere in this module. When one is null, that
				// outcome is dropped without any log.
				if (success != null) {
					success(result);
				}
			} else {
				// A null native message falls back to a fixed text, so fail always gets a readable
				// message with errCode 10001.
				val finalMessage = message ?: "初始化失败";
				val error = createPushError(
					AliyunPushErrorCode["INIT_FAILED"],
					finalMessage
				);
				if (fail != null) {
					fail(error);
				}
			}
		});

	} catch (error: Throwable) {
		// The string template uses the exception's toString(). For example, an
		// IllegalStateException("boom") yields "Android推送初始化失败: java.lang.IllegalStateException:
		// boom".
		val pushError = createPushError(
			AliyunPushErrorCode["INIT_FAILED"],
			"Android推送初始化失败: $error"
		);
		if (fail != null) {
			fail(pushError);
		}
	}
}

/**
 * 初始化厂商通道
 * @param channelType 通道类型
 * @param options 配置选项
 */
fun initVendorChannel(channelType: String, options: UTSJSONObject?) {
	// Returns nothing and takes no callbacks, so a caller cannot learn whether channel setup
	// failed. Exceptions only go to the console.
	try {
		console.log("开始初始化厂商通道", _uO(
			"channelType" to channelType,
			"hasOptions" to (options != null)
		));
		
		// options may be null and is forwarded as is. The log above records only whether it was
		// supplied, not its contents.
		AliyunPushNative.initVendorChannel(channelType, options);
	} catch (error: Throwable) {
		console.error("厂商通道初始化失败: $error");
	}
}

// ==================== 设备管理接口 ====================

/**
 * 获取设备ID
 */
fun getDeviceId(): String {
	try {
		// Reads the ID from the native instance rather than from the value start delivered. On any
		// exception the result is an empty string plus a console error.
		return AliyunPushNative.getInstance().getDeviceId();
	} catch (error: Throwable) {
		console.error("获取设备ID失败: $error");
		return "";
	}
}

/**
 * 获取VIVO regId
 */
fun getVivoRegId(): String {
	try {
		// Uses the same fallback as getDeviceId: a thrown exception becomes an empty string after
		// logging.
		return AliyunPushNative.getVivoRegId();
	} catch (error: Throwable) {
		console.error("获取vivo regId失败: $error");
		return "";
	}
}

// ==================== 账号管理接口 ====================

/**
 * 绑定账号
 * @param account 账号名称
 */
fun bindAccount(account: String, success: ((res: Response) -> Unit)?, fail: ((res: IUniError) -> Unit)?) {
	try {
		// Both handlers go to native inside one object, under the keys onSuccess and onFailed.
		// Success wraps the native result string unchanged in a Response.
		val callbacks = _uO(
			"onSuccess" to fun(result: String) {
				if (success != null) {
					success(Response(result))
				}
			},
			"onFailed" to fun(code: String, message: String) {
				// The native code and message are both folded into the text while errCode stays
				// 50001. For example, code "-1" with message "timeout" gives "账号绑定失败: -1 -
				// timeout".
				val error = createPushError(
					AliyunPushErrorCode["ACCOUNT_BIND_FAILED"],
					"账号绑定失败: $code - $message"
				)
				if (fail != null) {
					fail(error)
				}
			}
		)
		AliyunPushNative.bindAccount(account, callbacks)
	} catch (error: Throwable) {
		// A synchronous exception from building the handlers or from calling bindAccount reaches
		// fail with the same code. So fail can fire from either the native path or this catch.
		val pushError = createPushError(
			AliyunPushErrorCode["ACCOUNT_BIND_FAILED"],
			"账号绑定失败: $error"
		)
		if (fail != null) {
			fail(pushError)
		}
	}
}

/**
 * 解绑账号
 */
fun unbindAccount(success: ((res: Response) -> Unit)?, fail: ((res: IUniError) -> Unit)?) {
	try {
		val callbacks = _uO(
			"onSuccess" to fun(result: String) {
				if (success != null) {
					success(Response(result))
				}
			},
			"onFailed" to fun(code: String, message: String) {
				// Unbinding reuses ACCOUNT_BIND_FAILED (50001). Only the "账号解绑失败" prefix tells an
				// unbind failure apart from a bind failure.
				val error = createPushError(
					AliyunPushErrorCode["ACCOUNT_BIND_FAILED"],
					"账号解绑失败: $code - $message"
				)
				if (fail != null) {
					fail(error)
				}
			}
		)
		AliyunPushNative.unbindAccount(callbacks)
	} catch (error: Throwable) {
		val pushError = createPushError(
			AliyunPushErrorCode["ACCOUNT_BIND_FAILED"],
			"账号解绑失败: $error"
		)
		if (fail != null) {
			fail(pushError)
		}
	}
}

// ==================== 别名管理接口 ====================

/**
 * 添加别名
 * @param alias 别名
 */
fun addAlias(alias: String, success: ((res: Response) -> Unit)?, fail: ((res: IUniError) -> Unit)?) {
	try {
		val callbacks = _uO(
			"onSuccess" to fun(result: String) {
				if (success != null) {
				   success(Response(result))
				}
			},
			"onFailed" to fun(code: String, message: String)  {
				// Native alias failures carry ALIAS_ADD_FAILED (50003) with the native code and
				// message appended after the prefix.
				val error = createPushError(
					AliyunPushErrorCode["ALIAS_ADD_FAILED"],
					"别名添加失败: $code - $message"
				)
				if (fail != null) {
					fail(error)
				}
			}
		)
		AliyunPushNative.addAlias(alias, callbacks)
	} catch (error: Throwable) {
		val pushError = createPushError(
			AliyunPushErrorCode["ALIAS_ADD_FAILED"],
			"别名添加失败: $error"
		)
		if (fail != null) {
			fail(pushError)
		}
	}
}

/**
 * 移除别名
 * @param alias 别名
 */
fun removeAlias(
	alias: String,
	success: ((res: Response) -> Unit)?, fail: ((res: IUniError) -> Unit)?,
) {
	try {
		val callbacks = _uO(
			"onSuccess" to fun(result: String) {
				if (success != null) {
					success(Response(result))
				}
			},
			"onFailed" to fun(code: String, message: String) {
				// Removal failures also use ALIAS_ADD_FAILED, as do alias query failures in
				// listAliases. The message prefix is the only thing that separates them.
				val error = createPushError(
					AliyunPushErrorCode["ALIAS_ADD_FAILED"],
					"别名移除失败: $code - $message"
				)
				if (fail != null) {
					fail(error)
				}
			}
		)
		AliyunPushNative.removeAlias(alias, callbacks)
	} catch (error: Throwable) {
		val pushError = createPushError(
			AliyunPushErrorCode["ALIAS_ADD_FAILED"],
			"别名移除失败: $error"
		)
		if (fail != null) {
			fail(pushError)
		}
	}
}

// ==================== 标签管理接口 ====================

/**
 * 绑定标签
 * @param tags 标签数组
 * @param target 目标
 * @param alias 别名
 */
fun bindTag(tags: UTSArray<String>, target: Number, alias: String?,
	success: ((res: Response) -> Unit)?, fail: ((res: IUniError) -> Unit)?) {
	try {
		// The identity map returns each tag unchanged, so tagArray holds the same strings in the
		// same order as tags.
		val tagArray = tags.map<String>(fun(tag: String): String { return tag; });
		
		val callbacks = _uO(
			"onSuccess" to fun(result: String) {
				if (success != null) {
					success(Response(result))
				}
			},
			"onFailed" to fun(code: String, message: String) {
				val err = createPushError(
					AliyunPushErrorCode["TAG_BIND_FAILED"],
					"标签绑定失败: $code - $message"
				)
				if (fail != null) {
					fail(err)
				}
			}
		)
		// target is declared Number but native takes Int. The cast succeeds only when the runtime
		// value is an Int, such as 1. A Double such as 1.0 throws ClassCastException, which the
		// catch below reports as TAG_BIND_FAILED.
		AliyunPushNative.bindTag(target as Int, tagArray, alias, callbacks)
	} catch (error: Throwable) {
		val pushError = createPushError(
			AliyunPushErrorCode["TAG_BIND_FAILED"],
			"标签绑定失败: $error"
		)
		if (fail != null) {
			fail(pushError)
		}
	}
}

/**
 * 解绑标签
 * @param tags 标签数组
 * @param target 目标
 * @param alias 别名
 */
fun unbindTag(tags: UTSArray<String>, target: Number, alias: String?,
	success: ((res: Response) -> Unit)?, fail: ((res: IUniError) -> Unit)?) {
	try {
		val tagArray = tags.map<String>(fun(tag: String): String { return tag; });
		
		val callbacks = _uO(
			"onSuccess" to fun(result: String){
				if (success != null) {
					success(Response(result))
				}
			},
			"onFailed" to fun(code: String, message: String) {
				val error = createPushError(
					AliyunPushErrorCode["TAG_BIND_FAILED"],
					"标签解绑失败: $code - $message"
				)
				if (fail != null) {
					fail(error)
				}
			}
		)
		// Applies the same Int cast rule as bindTag. Failures use TAG_BIND_FAILED (50002) under
		// the "标签解绑失败" prefix.
		AliyunPushNative.unbindTag(target as Int, tagArray, alias, callbacks)
	} catch (error: Throwable) {
		val pushError = createPushError(
			AliyunPushErrorCode["TAG_BIND_FAILED"],
			"标签解绑失败: $error"
		)
		if (fail != null) {
			fail(pushError)
		}
	}
}

// ==================== 角标管理接口 ====================

/**
 * 设置角标数量
 * @param badgeNum 角标数量
 */
fun setBadgeNum(badgeNum: Number, success: ((res: Response) -> Unit)?, fail: ((res: IUniError) -> Unit)?) {
	try {
		// Android端不实际设置角标，仅回调成功
	if (success != null) {
		  success(Response())
		}
	} catch (error: Throwable) {
		val pushError = createPushError(
			AliyunPushErrorCode["INVALID_PARAMS"],
			"角标设置失败: $error"
		)
		if (fail != null) {
			fail(pushError)
		}
	}
}

// ==================== 通知通道管理接口 ====================

/**
 * 创建通知通道
 */
fun createChannel(
	id: String,name: String,
	desc: String,
	importance: Number,
	allowBubbles: Boolean?,
	light: Boolean?,
	lightColor: String?,
	showBadge: Boolean?,
	soundPath: String?,
	soundUsage: Number?,
	soundContentType: Number?,
	soundFlag: Number?,
	vibration: Boolean?,
	vibrationPattern: UTSArray<Number>?,
	success: ((res: Response) -> Unit)?,
	fail: ((res: IUniError) -> Unit)?
) {
	try {
		// Every parameter goes to native in one object keyed by its own name. importance and the
		// nullable options get no checks or defaults here.
		val config = _uO(
			"id" to id,
			"name" to name,
			"desc" to desc,
			"importance" to importance,
			"allowBubbles" to allowBubbles,
			"light" to light,
			"lightColor" to lightColor,
			"showBadge" to showBadge,
			"soundPath" to soundPath,
			"soundUsage" to soundUsage,
			"soundContentType" to soundContentType,
			"soundFlag" to soundFlag,
			"vibration" to vibration,
			"vibrationPattern" to vibrationPattern
		)
		
		// false is reported as PLATFORM_NOT_SUPPORTED with a fixed message; an exception is
		// reported with its text.
		val result = AliyunPushNative.createChannel(config)
		
		// The native call returns a Boolean. Only true produces success, with the literal result
		// string "success".
		if (result) {
			if (success != null) {
			   success(Response("success"))
			}
		} else {
			val error = createPushError(
				AliyunPushErrorCode["PLATFORM_NOT_SUPPORTED"],
				"通知通道创建失败"
			)
			if (fail != null) {
				fail(error)
			}
		}
	} catch (error: Throwable) {
		val pushError = createPushError(
			AliyunPushErrorCode["PLATFORM_NOT_SUPPORTED"],
			"通知通道创建失败: $error"
		)
		if (fail != null) {
			fail(pushError)
		}
	}
}

/**
 * 检查通知是否开启
 * @param channelId 通道ID
 */
fun isNotificationEnabled(channelId: String?): Boolean {
	try {
		return AliyunPushNative.isNotificationEnabled( channelId)
	} catch (error: Throwable) {
		// Any exception is reported as notifications being disabled.
		return false
	}
}

/**
 * 跳转到通知设置页面
 * @param channelId 通道ID
 */
fun goNotificationSettings(channelId: String?) {
	try {
		// A null channelId is forwarded unchanged. Any exception is only logged, and the caller
		// gets no signal.
		AliyunPushNative.goNotificationSettings(channelId)
	} catch (error: Throwable) {
		console.error("跳转通知设置失败: $error")
	}
}

// ==================== 角标管理接口 ====================

/**
 * 同步角标数量
 */
fun syncBadgeNum(badgeNum: Number, success: ((res: Response) -> Unit)?, fail: ((res: IUniError) -> Unit)?) {
	// Delegates entirely to setBadgeNum, so badgeNum is ignored and success fires with an empty
	// Response.
	setBadgeNum(badgeNum, success, fail)
}

// ==================== 应用内通知接口 ====================

/**
 * 应用在前台时显示通知
 */
fun showNoticeWhenForeground(mode: Number) {
	// Android端为空实现
}

// ==================== 消息处理接口 ====================

/**
 * 处理点击通知事件
 * @param want 消息对象或Props对象
 */
fun handleClickNotification(want: Any) {
	// 平台不需要处理通知点击，都通过setCallbacks来处理 onNotificationClick 回调
	console.log("[Android] 平台不需要处理通知点击");
}

// ==================== 回调设置接口 ====================

/**
 * 设置回调函数
 */
fun setCallbacks(
	onMessage: ((message: Any) -> Unit)?,
	onNotification: ((notification: Any) -> Unit)?,
	onNotificationClick: ((result: Any) -> Unit)?,
	onNotificationRemove: ((messageId: String) -> Unit)?
) {
	val callbacks = PushCallbacks(
		onMessage,
		onNotification,
		onNotificationClick,
		onNotificationRemove
	)
	
	// Each native setter runs only when its handler is non-null. Passing null skips that setter,
	// so this call neither replaces nor clears the matching native callback.
	try {
		// 调用Native模块的回调设置方法
		if (onMessage != null) {
			AliyunPushNative.setOnMessageCallback(fun(message: Any) {
				onMessage(message);
			});
		}
		if (onNotification != null) {
			AliyunPushNative.setOnNotificationCallback(fun(notification: Any) {
				onNotification(notification);
			});
		}
		if (onNotificationClick != null) {
			AliyunPushNative.setOnNotificationClickCallback(fun(notification: Any) {
				onNotificationClick(notification)
			});
			// 再处理启动应用时缓存的通知点击回调
			val pendingNotificationClick = AliyunPushNative.getMsgBeforeCallback();
			// A click that arrived before any click handler existed is cached natively. It is
			// delivered once to the new handler right after that handler is registered. It is then
			// cleared so a later setCallbacks call does not deliver it again.
			if (pendingNotificationClick != null) {
				onNotificationClick(pendingNotificationClick)
				// Clearing happens only after the handler returns. If onNotificationClick throws,
				// the catch below logs the error and the cached click stays in place.
				AliyunPushNative.setMsgBeforeCallback(null);
			}
		}

		if (onNotificationRemove != null) {
			AliyunPushNative.setOnNotificationRemoveCallback(fun(messageId: String) {
				onNotificationRemove(messageId);
			});
		}
		// Only the onMessage function object is logged, not the other three handlers.
		console.log("回调函数设置成功", onMessage);
	} catch (error: Throwable) {
		console.error("设置回调函数失败: $error");
	}
}

// ==================== 查询接口 ====================

/**
 * 查询别名列表
 */
fun listAliases(success: ((res: ListAliasResult) -> Unit)?, fail: ((res: IUniError) -> Unit)?) {
	try {
		// The native callback supplies a flag, the alias array and an optional error text. Aliases
		// reach ListAliasResult exactly as received, and failures use ALIAS_ADD_FAILED.
		AliyunPushNative.getInstance().listAliases(fun(isSuccess: Boolean, aliases: UTSArray<String>, errMsg: String?) {
			if (isSuccess) {
				val result = ListAliasResult(aliases, true);
				
				if (success != null) {
					success(result);
				}
			} else {
				val error = createPushError(
					AliyunPushErrorCode["ALIAS_ADD_FAILED"],
					errMsg ?: "别名查询失败"
				);
				if (fail != null) {
					fail(error);
				}
			}
		});
	} catch (error: Throwable) {
		val pushError = createPushError(
			AliyunPushErrorCode["ALIAS_ADD_FAILED"],
			"别名查询失败: $error"
		);
		if (fail != null) {
			fail(pushError)
		}
	}
}

/**
 * 查询账号
 */
fun listAccount(success: ((res: ListAccountResult) -> Unit)?, fail: ((res: IUniError) -> Unit)?) {
	try {
		// account is nullable even on success and goes into ListAccountResult unchanged. Both
		// failures and exceptions use ACCOUNT_BIND_FAILED.
		AliyunPushNative.getInstance().listAccount(fun(isSuccess: Boolean, account: String?, errMsg: String?) {
			if (isSuccess) {
				val result = ListAccountResult(account, true);
				
				if (success != null) {
					success(result);
				}
			} else {
				val error = createPushError(
					AliyunPushErrorCode["ACCOUNT_BIND_FAILED"],
					errMsg ?: "账号查询失败"
				);
				if (fail != null) {
					fail(error);
				}
			}
		});
	} catch (error: Throwable) {
		val pushError = createPushError(
			AliyunPushErrorCode["ACCOUNT_BIND_FAILED"],
			"账号查询失败: $error"
		);
		if (fail != null) {
			fail(pushError)
		}
	}
}

/**
 * 查询标签列表
 */
fun listTags(target: Number, alias: String?,
	success: ((res: ListTagsResult) -> Unit)?, fail: ((res: IUniError) -> Unit)?) {
	try {
		// target is cast to Int as in bindTag. ListTagsResult echoes back the original target
		// Number and alias next to the returned tags.
		AliyunPushNative.getInstance().listTags(target as Int, alias, fun(isSuccess: Boolean, tags: UTSArray<String>, errMsg: String?) {
			if (isSuccess) {
				val result = ListTagsResult(tags, target, alias, true);
				
				if (success != null) {
					success(result);
				}
			} else {
				val error = createPushError(
					AliyunPushErrorCode["TAG_BIND_FAILED"],
					errMsg ?: "标签查询失败"
				);
				if (fail != null) {
					fail(error);
				}
			}
		});
	} catch (error: Throwable) {
		val pushError = createPushError(
			AliyunPushErrorCode["TAG_BIND_FAILED"],
			"标签查询失败: $error"
		);
		if (fail != null) {
			fail(pushError)
		}
	}
}


/**
 * On the first call with a given UTSCallback, its invoke is wrapped in a typed lambda and stored
 * on fnJS. Later calls with the same UTSCallback cast and reuse that stored lambda, so start
 * receives the same function object each time. A null UTSCallback becomes a null lambda, which
 * start treats as no callback.
 */
fun startByJs(appKey: String, appSecret: String, success: UTSCallback?, fail: UTSCallback?) {
	// 复用UTSCallback上缓存的函数，首次调用时再包装并缓存
	val successFn: ((res: PushInitResult) -> Unit)? = if (success == null) null else {
		if (success.fnJS == null) { success.fnJS = fun(p0: PushInitResult) { success.invoke(p0) } }
		success.fnJS as (res: PushInitResult) -> Unit
	}
	val failFn: ((res: IUniError) -> Unit)? = if (fail == null) null else {
		if (fail.fnJS == null) { fail.fnJS = fun(p0: IUniError) { fail.invoke(p0) } }
		fail.fnJS as (res: IUniError) -> Unit
	}
	start(appKey, appSecret, successFn, failFn)
}

/**
 * There are no callbacks to adapt, so this function and the other value-only ByJs functions call
 * straight through.
 */
fun initVendorChannelByJs(channelType: String, options: UTSJSONObject?) {
  initVendorChannel(channelType, options);
}

fun getDeviceIdByJs(): String {
  return getDeviceId();
}

fun getVivoRegIdByJs(): String {
  return getVivoRegId();
}

/**
 * Uses the same fnJS caching as startByJs, with the success wrapper typed for Response.
 */
fun bindAccountByJs(account: String, success: UTSCallback?, fail: UTSCallback?) {
	val successFn: ((res: Response) -> Unit)? = if (success == null) null else {
		if (success.fnJS == null) { success.fnJS = fun(p0: Response) { success.invoke(p0) } }
		success.fnJS as (res: Response) -> Unit
	}
	val failFn: ((res: IUniError) -> Unit)? = if (fail == null) null else {
		if (fail.fnJS == null) { fail.fnJS = fun(p0: IUniError) { fail.invoke(p0) } }
		fail.fnJS as (res: IUniError) -> Unit
	}
	bindAccount(account, successFn, failFn)
}

/**
 * Uses the same adaptation as bindAccountByJs, with no parameters besides the two callbacks.
 */
fun unbindAccountByJs(success: UTSCallback?, fail: UTSCallback?) {
	val successFn: ((res: Response) -> Unit)? = if (success == null) null else {
		if (success.fnJS == null) { success.fnJS = fun(p0: Response) { success.invoke(p0) } }
		success.fnJS as (res: Response) -> Unit
	}
	val failFn: ((res: IUniError) -> Unit)? = if (fail == null) null else {
		if (fail.fnJS == null) { fail.fnJS = fun(p0: IUniError) { fail.invoke(p0) } }
		fail.fnJS as (res: IUniError) -> Unit
	}
	unbindAccount(successFn, failFn)
}

/**
 * Uses the fnJS caching pattern, with both wrappers forwarded to addAlias.
 */
fun addAliasByJs(alias: String, success: UTSCallback?, fail: UTSCallback?) {
	val successFn: ((res: Response) -> Unit)? = if (success == null) null else {
		if (success.fnJS == null) { success.fnJS = fun(p0: Response) { success.invoke(p0) } }
		success.fnJS as (res: Response) -> Unit
	}
	val failFn: ((res: IUniError) -> Unit)? = if (fail == null) null else {
		if (fail.fnJS == null) { fail.fnJS = fun(p0: IUniError) { fail.invoke(p0) } }
		fail.fnJS as (res: IUniError) -> Unit
	}
	addAlias(alias, successFn, failFn)
}

/**
 * Uses the same pattern as addAliasByJs, ending in removeAlias.
 */
fun removeAliasByJs(alias: String, success: UTSCallback?, fail: UTSCallback?) {
	val successFn: ((res: Response) -> Unit)? = if (success == null) null else {
		if (success.fnJS == null) { success.fnJS = fun(p0: Response) { success.invoke(p0) } }
		success.fnJS as (res: Response) -> Unit
	}
	val failFn: ((res: IUniError) -> Unit)? = if (fail == null) null else {
		if (fail.fnJS == null) { fail.fnJS = fun(p0: IUniError) { fail.invoke(p0) } }
		fail.fnJS as (res: IUniError) -> Unit
	}
	removeAlias(alias, successFn, failFn)
}

/**
 * Passes tags, target and alias through untouched. The Int cast on target happens later in
 * bindTag.
 */
fun bindTagByJs(tags: UTSArray<String>, target: Number, alias: String?, success: UTSCallback?, fail: UTSCallback?) {
	val successFn: ((res: Response) -> Unit)? = if (success == null) null else {
		if (success.fnJS == null) { success.fnJS = fun(p0: Response) { success.invoke(p0) } }
		success.fnJS as (res: Response) -> Unit
	}
	val failFn: ((res: IUniError) -> Unit)? = if (fail == null) null else {
		if (fail.fnJS == null) { fail.fnJS = fun(p0: IUniError) { fail.invoke(p0) } }
		fail.fnJS as (res: IUniError) -> Unit
	}
	bindTag(tags, target, alias, successFn, failFn)
}

/**
 * Mirrors bindTagByJs, ending in unbindTag with the same cast rule.
 */
fun unbindTagByJs(tags: UTSArray<String>, target: Number, alias: String?, success: UTSCallback?, fail: UTSCallback?) {
	val successFn: ((res: Response) -> Unit)? = if (success == null) null else {
		if (success.fnJS == null) { success.fnJS = fun(p0: Response) { success.invoke(p0) } }
		success.fnJS as (res: Response) -> Unit
	}
	val failFn: ((res: IUniError) -> Unit)? = if (fail == null) null else {
		if (fail.fnJS == null) { fail.fnJS = fun(p0: IUniError) { fail.invoke(p0) } }
		fail.fnJS as (res: IUniError) -> Unit
	}
	unbindTag(tags, target, alias, successFn, failFn)
}

/**
 * Adapts the callbacks for setBadgeNum, which ignores badgeNum and reports success.
 */
fun setBadgeNumByJs(badgeNum: Number, success: UTSCallback?, fail: UTSCallback?) {
	val successFn: ((res: Response) -> Unit)? = if (success == null) null else {
		if (success.fnJS == null) { success.fnJS = fun(p0: Response) { success.invoke(p0) } }
		success.fnJS as (res: Response) -> Unit
	}
	val failFn: ((res: IUniError) -> Unit)? = if (fail == null) null else {
		if (fail.fnJS == null) { fail.fnJS = fun(p0: IUniError) { fail.invoke(p0) } }
		fail.fnJS as (res: IUniError) -> Unit
	}
	setBadgeNum(badgeNum, successFn, failFn)
}

/**
 * Forwards the fourteen channel parameters by position in their declared order. Only success and
 * fail need adapting.
 */
fun createChannelByJs(id:String,name:String,desc:String,importance:Number,
								   allowBubbles:Boolean?,light:Boolean?,lightColor:String?,showBadge:Boolean?,soundPath:String?,
								   soundUsage:Number?,soundContentType:Number?,soundFlag:Number?,vibration:Boolean?,vibrationPattern:UTSArray<Number>?,success: UTSCallback?, fail: UTSCallback?) {
	val successFn: ((res: Response) -> Unit)? = if (success == null) null else {
		if (success.fnJS == null) { success.fnJS = fun(p0: Response) { success.invoke(p0) } }
		success.fnJS as (res: Response) -> Unit
	}
	val failFn: ((res: IUniError) -> Unit)? = if (fail == null) null else {
		if (fail.fnJS == null) { fail.fnJS = fun(p0: IUniError) { fail.invoke(p0) } }
		fail.fnJS as (res: IUniError) -> Unit
	}
	createChannel(id, name,desc,importance,allowBubbles,light,lightColor,showBadge,soundPath,soundUsage,soundContentType,soundFlag,vibration,vibrationPattern, successFn, failFn)
}

/**
 * Passes the Boolean straight through. Exceptions were already turned into false inside
 * isNotificationEnabled.
 */
fun isNotificationEnabledByJs(channelId: String?): Boolean {
	return isNotificationEnabled( channelId)
}

fun goNotificationSettingsByJs(channelId: String?) {
	goNotificationSettings( channelId);
}

/**
 * Forwards to showNoticeWhenForeground, whose body is empty, so mode has no effect.
 */
fun showNoticeWhenForegroundByJs(mode: Number) {
	showNoticeWhenForeground(mode)
}

/**
 * Routes through syncBadgeNum and then setBadgeNum, so success fires with an empty Response
 * whatever badgeNum holds.
 */
fun syncBadgeNumByJs(badgeNum: Number, success: UTSCallback?, fail: UTSCallback?) {
	val successFn: ((res: Response) -> Unit)? = if ( success == null) null else {
		if (success.fnJS == null) { success.fnJS = fun(p0: Response) { success.invoke(p0) } }
		success.fnJS as (res: Response) -> Unit
	}
	val failFn: ((res: IUniError) -> Unit)? = if (fail==null) null else {
		if (fail.fnJS == null) { fail.fnJS = fun(p0: IUniError) { fail.invoke(p0) } }
		fail.fnJS as (res: IUniError) -> Unit
	}
	syncBadgeNum(badgeNum, successFn, failFn)
}

/**
 * Forwards to handleClickNotification, which only logs. Clicks are delivered through the handler
 * given to setCallbacks.
 */
fun handleClickNotificationByJs(want: Any) {
	handleClickNotification(want)
}

/**
 * Each of the four handlers is wrapped and cached on its own UTSCallback. A null argument yields a
 * null lambda, which setCallbacks treats as leaving that native callback untouched.
 */
fun setCallbacksByJs(onMessage: UTSCallback?, onNotification: UTSCallback?, onNotificationClick: UTSCallback?, onNotificationRemove: UTSCallback?) {
	val onMessageFn: ((message: Any) -> Unit)? = if (onMessage == null) null else {
		if (onMessage.fnJS == null) { onMessage.fnJS = fun(p0: Any) { onMessage.invoke(p0) } }
		onMessage.fnJS as (message: Any) -> Unit
	}
	val onNotificationFn: ((notification: Any) -> Unit)? = if (onNotification == null) null else {
		if (onNotification.fnJS == null) { onNotification.fnJS = fun(p0: Any) { onNotification.invoke(p0) } }
		onNotification.fnJS as (notification: Any) -> Unit
	}
	val onNotificationClickFn: ((result: Any) -> Unit)? = if (onNotificationClick == null) null else {
		if (onNotificationClick.fnJS == null) { onNotificationClick.fnJS = fun(p0: Any) { onNotificationClick.invoke(p0) } }
		onNotificationClick.fnJS as (result: Any) -> Unit
	}
	val onNotificationRemoveFn: ((messageId: String) -> Unit)? = if (onNotificationRemove == null) null else {
		// This wrapper is typed on String, matching the messageId parameter of the remove callback
		// in setCallbacks. The other three take Any.
		if (onNotificationRemove.fnJS == null) { onNotificationRemove.fnJS = fun(p0: String) { onNotificationRemove.invoke(p0) } }
		onNotificationRemove.fnJS as (messageId: String) -> Unit
	}
	setCallbacks(onMessageFn, onNotificationFn, onNotificationClickFn, onNotificationRemoveFn)
	}

/**
 * Its success wrapper is typed for ListAliasResult before it is passed to listAliases.
 */
fun listAliasesByJs(success: UTSCallback?, fail: UTSCallback?) {
	val successFn: ((res: ListAliasResult) -> Unit)? = if (success == null) null else {
		if (success.fnJS == null) { success.fnJS = fun(p0: ListAliasResult) { success.invoke(p0) } }
		success.fnJS as (res: ListAliasResult) -> Unit
	}
	val failFn: ((res: IUniError) -> Unit)? = if (fail == null) null else {
		if (fail.fnJS == null) { fail.fnJS = fun(p0: IUniError) { fail.invoke(p0) } }
		fail.fnJS as (res: IUniError) -> Unit
	}
	listAliases(successFn, failFn)
}

/**
 * Its success wrapper is typed for ListAccountResult, whose account may be null.
 */
fun listAccountByJs(success: UTSCallback?, fail: UTSCallback?) {
	val successFn: ((res: ListAccountResult) -> Unit)? = if (success == null) null else {
		if (success.fnJS == null) { success.fnJS = fun(p0: ListAccountResult) { success.invoke(p0) } }
		success.fnJS as (res: ListAccountResult) -> Unit
	}
	val failFn: ((res: IUniError) -> Unit)? = if (fail == null) null else {
		if (fail.fnJS == null) { fail.fnJS = fun(p0: IUniError) { fail.invoke(p0) } }
		fail.fnJS as (res: IUniError) -> Unit
	}
	listAccount(successFn, failFn)
}

/**
 * Forwards target as a Number. The Int cast and the TAG_BIND_FAILED reporting happen inside
 * listTags.
 */
fun listTagsByJs(target: Number, alias: String?, success: UTSCallback?, fail: UTSCallback?) {
	val successFn: ((res: ListTagsResult) -> Unit)? = if (success == null) null else {
		if (success.fnJS == null) { success.fnJS = fun(p0: ListTagsResult) { success.invoke(p0) } }
		success.fnJS as (res: ListTagsResult) -> Unit
	}
	val failFn: ((res: IUniError) -> Unit)? = if (fail == null) null else {
		if (fail.fnJS == null) { fail.fnJS = fun(p0: IUniError) { fail.invoke(p0) } }
		fail.fnJS as (res: IUniError) -> Unit
	}
	listTags(target, alias, successFn, failFn)
}
