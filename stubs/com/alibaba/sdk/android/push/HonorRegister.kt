/*
 * Stand-in for the Honor channel of the Alibaba Cloud mobile push SDK, which no registry reached
 * here serves. The registration is only logged.
 */
package com.alibaba.sdk.android.push

import android.app.Application
import android.util.Log

object HonorRegister {
    @JvmStatic
    fun register(application: Application) {
        Log.i("HonorRegister", "register ${application.packageName}")
    }
}
