package uts.sdk.modules.alicloudPush

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 推送初始化结果
 */
open class PushInitResult(
    @JsonNotNull
    open var deviceId: String,
    
    @JsonNotNull
    open var success: Boolean = false
) : UTSObject()
