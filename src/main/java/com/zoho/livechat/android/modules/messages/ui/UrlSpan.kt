/*
 * Clickable span that opens its URL via LiveChatUtil and draws underlined text in the accent color
 * of the fragment's activity.
 */
package com.zoho.livechat.android.modules.messages.ui

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ThemeUtils

    internal class UrlSpan(private val url: String, private val fragment: ChatFragment) : ClickableSpan() {
        override fun onClick(widget: View) {
            LiveChatUtil.openUrl(url)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Runs super first so the settings below override its default link styling.
            super.updateDrawState(ds)
            ds.color = ThemeUtils.getAccentColor(fragment.activity)
            ds.isUnderlineText = true
        }
    }
