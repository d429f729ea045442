/*
 * Builds a UniError for push failures with a fixed subject. A null errMsg falls back to the
 * AliyunPushErrors text for the code, or to a generic message.
 */
package uts.sdk.modules.alicloudPush

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSJSONObject

open class PushErrorImpl (errCode: Number, errMsg: String?, data: UTSJSONObject?) : UniError() {
  init {
    errSubject = UniErrorSubject;
    this.errCode = errCode;
    this.errMsg = errMsg ?: getDefaultMessage(errCode);
    this.data = data;
  }
  
  /**
   * 获取默认错误消息
   */
  private fun getDefaultMessage(errCode: Number): String {
    return AliyunPushErrors[errCode] ?: "未知错误"
  }

  override fun toString(): String {
    return "$errSubject [$errCode]: $errMsg"
  }
}
