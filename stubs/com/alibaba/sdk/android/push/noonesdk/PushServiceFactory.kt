/*
 * Stand-in for the Alibaba Cloud mobile push SDK (served by no registry reached here): init keeps
 * the config, and the push service works from it.
 */
package com.alibaba.sdk.android.push.noonesdk

import com.alibaba.sdk.android.push.CloudPushService

object PushServiceFactory {
    private var cloudPushService: CloudPushService? = null

    fun init(config: PushInitConfig) {
        cloudPushService = CloudPushService(config)
    }

    fun getCloudPushService(): CloudPushService? = cloudPushService
}
