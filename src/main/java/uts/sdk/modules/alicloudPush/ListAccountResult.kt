package uts.sdk.modules.alicloudPush

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 查询账号结果
 */
open class ListAccountResult(
    open var account: String?,
    
    @JsonNotNull
    open var success: Boolean = false
) : UTSObject()
