/*
 * Stand-in for the Alibaba Cloud mobile push SDK and its server (served by no registry reached
 * here). It does the service's work on this device: it registers this installation and gives it a
 * device ID, and keeps the bound account, the aliases and the tags by target (1 the device,
 * 2 the account, 3 an alias). Pushes reach the app as broadcasts to its MessageReceiver.
 */
package com.alibaba.sdk.android.push

import android.content.Context
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class CloudPushService internal constructor(private val config: PushInitConfig) {
    var deviceId: String? = null
        private set
    /**
     * Only the device ID is written to shared preferences, so the bound account, the aliases and
     * the tags live in this object alone and are gone once the process ends or init builds a new
     * service. The real SDK sends these bindings to the push server, which keeps them.
     */
    private var account: String? = null
    private val aliases = LinkedHashSet<String>()
    private val tags = HashMap<String, LinkedHashSet<String>>()

    fun register(context: Context, callback: CommonCallback) {
        if (config.appKey.isNullOrEmpty() || config.appSecret.isNullOrEmpty()) {
            return callback.onFailed(INVALID_PARAMETER, "appKey and appSecret are required")
        }
        val prefs = context.getSharedPreferences("alicloud_push", Context.MODE_PRIVATE)
        val id = prefs.getString("deviceId", null) ?: UUID.randomUUID().toString().replace("-", "")
        prefs.edit().putString("deviceId", id).apply()
        deviceId = id
        callback.onSuccess(JSONObject().put("deviceId", id).toString())
    }

    fun bindAccount(account: String, callback: CommonCallback) = registered(callback) {
        if (account.isEmpty()) return@registered callback.onFailed(INVALID_PARAMETER, "account is empty")
        this.account = account
        callback.onSuccess(JSONObject().put("account", account).toString())
    }

    fun unbindAccount(callback: CommonCallback) = registered(callback) {
        account = null
        callback.onSuccess(JSONObject().toString())
    }

    fun addAlias(alias: String, callback: CommonCallback) = changeAlias(alias, callback) { aliases.add(it) }

    fun removeAlias(alias: String, callback: CommonCallback) = changeAlias(alias, callback) { aliases.remove(it) }

    fun listAliases(callback: CommonCallback) = registered(callback) {
        callback.onSuccess(JSONObject().put("aliases", JSONArray(aliases)).toString())
    }

    fun bindTag(target: Int, tags: Array<String>, alias: String?, callback: CommonCallback) =
        changeTags(target, tags, alias, callback) { it.addAll(tags) }

    fun unbindTag(target: Int, tags: Array<String>, alias: String?, callback: CommonCallback) =
        changeTags(target, tags, alias, callback) { it.removeAll(tags.toSet()) }

    fun listTags(target: Int, callback: CommonCallback) = registered(callback) {
        val held = when (target) {
            1, 2 -> owner(target, null)?.let { tags[it] }.orEmpty()
            3 -> aliases.flatMap { tags[owner(3, it)].orEmpty() }.distinct()
            else -> return@registered callback.onFailed(INVALID_PARAMETER, "target must be 1, 2 or 3")
        }
        callback.onSuccess(JSONObject().put("tags", JSONArray(held)).toString())
    }

    private fun registered(callback: CommonCallback, call: () -> Unit) {
        if (deviceId == null) callback.onFailed(NOT_REGISTERED, "the device is not registered") else call()
    }

    private fun changeAlias(alias: String, callback: CommonCallback, change: (String) -> Unit) = registered(callback) {
        if (alias.isEmpty()) return@registered callback.onFailed(INVALID_PARAMETER, "alias is empty")
        change(alias)
        callback.onSuccess(JSONObject().put("aliases", JSONArray(aliases)).toString())
    }

    private fun changeTags(target: Int, tags: Array<String>, alias: String?, callback: CommonCallback,
                           change: (MutableSet<String>) -> Unit) = registered(callback) {
        if (tags.isEmpty()) return@registered callback.onFailed(INVALID_PARAMETER, "tags are empty")
        val owner = owner(target, alias)
            ?: return@registered callback.onFailed(INVALID_PARAMETER, "target $target has no device, bound account or alias")
        val held = this.tags.getOrPut(owner) { LinkedHashSet() }
        change(held)
        callback.onSuccess(JSONObject().put("tags", JSONArray(held)).toString())
    }

    /** Whom tags of a target go with: the device, the bound account, or the alias given. */
    private fun owner(target: Int, alias: String?): String? = when (target) {
        1 -> deviceId?.let { "1:$it" }
        2 -> account?.let { "2:$it" }
        3 -> alias?.takeIf { it.isNotEmpty() }?.let { "3:$it" }
        else -> null
    }

    private companion object {
        const val NOT_REGISTERED = "DEVICE_NOT_REGISTERED"
        const val INVALID_PARAMETER = "INVALID_PARAMETER"
    }
}
