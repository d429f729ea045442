/*
 * Stand-in for the Alibaba Cloud mobile push SDK (served by no registry reached here): the callback
 * through which CloudPushService answers each call.
 */
package com.alibaba.sdk.android.push

interface CommonCallback {
    fun onSuccess(response: String?)

    fun onFailed(errorCode: String?, errorMessage: String?)
}
