/*
 * Stand-in for the Alibaba Cloud mobile push SDK (served by no registry reached here): the activity
 * that a vendor channel's notification opens. Its intent carries the push as "title", "summary" and
 * "extraMap", a JSON object of strings.
 */
package com.alibaba.sdk.android.push

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import org.json.JSONException

abstract class AndroidPopupActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extraJson = intent.getStringExtra("extraMap") ?: return onNotPushData(intent)
        val extMap = try {
            jsonToMap(extraJson)
        } catch (e: JSONException) {
            return onParseFailed(intent)
        }
        onSysNoticeOpened(intent.getStringExtra("title").orEmpty(), intent.getStringExtra("summary").orEmpty(), extMap)
    }

    protected abstract fun onSysNoticeOpened(title: String, summary: String, extMap: Map<String, String>)

    protected open fun onNotPushData(intent: Intent) {}

    protected open fun onParseFailed(intent: Intent) {}
}
