/*
 * Stand-ins for the vendor channels of the Alibaba Cloud mobile push SDK (Xiaomi, OPPO, vivo, Meizu,
 * FCM), which no registry reached here serves. Each registration is only logged under its class
 * name; vivo's also gives this installation a regId, which com.vivo.push.PushClient reads.
 */
package com.alibaba.sdk.android.push.register

import android.content.Context
import android.util.Log
import java.util.UUID

object MiPushRegister {
    @JvmStatic
    fun register(context: Context, appId: String, appKey: String) {
        Log.i("MiPushRegister", "register appId=$appId appKey=$appKey")
    }
}

object OppoRegister {
    @JvmStatic
    fun register(context: Context, appKey: String, appSecret: String) {
        Log.i("OppoRegister", "register appKey=$appKey appSecret=$appSecret")
    }
}

object VivoRegister {
    @JvmStatic
    fun register(context: Context) {
        val prefs = context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE)
        // The regId is made here, once per installation, as a random hex UUID kept in preferences.
        // The real vivo channel gets its regId from vivo's push service.
        if (prefs.getString("regId", null) == null) {
            prefs.edit().putString("regId", UUID.randomUUID().toString().replace("-", "")).apply()
        }
        Log.i("VivoRegister", "register regId=${prefs.getString("regId", null)}")
    }
}

object MeizuRegister {
    @JvmStatic
    fun register(context: Context, appId: String, appKey: String) {
        Log.i("MeizuRegister", "register appId=$appId appKey=$appKey")
    }
}

object GcmRegister {
    @JvmStatic
    fun register(context: Context, senderId: String, applicationId: String, projectId: String, apiKey: String) {
        Log.i("GcmRegister", "register senderId=$senderId applicationId=$applicationId projectId=$projectId apiKey=$apiKey")
    }
}
