package uts.sdk.modules.alicloudPush

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSJSONObject

open class PushErrorImpl (errCode: Number, errMsg: String?, data: UTSJSONObject?) : UniError() {
  init {
    errSubject = UniErrorSubject;
    this.errCode = errCode;
    // A null errMsg is replaced by the text for errCode. An empty string is kept.
    this.errMsg = errMsg ?: getDefaultMessage(errCode);
    this.data = data;
  }
  
  /**
   * 获取默认错误消息
   */
  private fun getDefaultMessage(errCode: Number): String {
    return aliyunPushErrors[errCode] ?: "未知错误"
  }
}
