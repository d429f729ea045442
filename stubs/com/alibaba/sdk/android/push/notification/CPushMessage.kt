/*
 * Stand-in for the Alibaba Cloud mobile push SDK (served by no registry reached here): a pass-through
 * message as MessageReceiver hands it on.
 */
package com.alibaba.sdk.android.push.notification

class CPushMessage(
    val messageId: String?,
    val title: String?,
    val content: String?
)
