/*
 * Stand-in for the vivo push SDK's client, which no registry reached here serves. The regId is the
 * one VivoRegister gave this installation, null before.
 */
package com.vivo.push

import android.content.Context

class PushClient private constructor(private val context: Context) {
    fun getRegId(): String? =
        context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE).getString("regId", null)

    companion object {
        // Each call builds a new PushClient, while the vivo SDK returns one shared instance.
        @JvmStatic
        fun getInstance(context: Context): PushClient = PushClient(context)
    }
}
