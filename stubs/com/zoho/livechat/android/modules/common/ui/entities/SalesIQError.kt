// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.common.ui.entities

/** An error of the chat service: its code and the string resource that tells it (-1: none). */
open class SalesIQError(val code: Int, val messageId: Int)
