package uts.sdk.modules.alicloudPush

import io.dcloud.uts.UTSObject

/**
 * 操作结果，result 为推送服务的响应
 */
open class Response(
    open var result: String? = null
) : UTSObject()
