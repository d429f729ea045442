/*
 * Stand-in for the Huawei channel of the Alibaba Cloud mobile push SDK, which no registry reached
 * here serves. The registration is only logged.
 */
package com.alibaba.sdk.android.push.huawei

import android.app.Application
import android.util.Log

object HuaWeiRegister {
    @JvmStatic
    fun register(application: Application) {
        Log.i("HuaWeiRegister", "register ${application.packageName}")
    }
}
