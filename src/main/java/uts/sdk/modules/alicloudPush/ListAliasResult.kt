package uts.sdk.modules.alicloudPush

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * 查询别名列表结果
 */
open class ListAliasResult(
    @JsonNotNull
    open var aliases: UTSArray<String>,
    
    @JsonNotNull
    open var success: Boolean = false
) : UTSObject()
