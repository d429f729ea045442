package uts.sdk.modules.alicloudPush

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * 标签操作结果
 */
open class ListTagsResult(
    @JsonNotNull
    open var tags: UTSArray<String>,
    
    @JsonNotNull
    open var target: Number,
    
    open var alias: String? = null,
    
    @JsonNotNull
    open var success: Boolean = false
) : UTSObject()
