/*
 * Reacts to local broadcast intents for the chat screen: the string extra "message" selects a
 * branch, and the other extras carry ids and flags. The "refreshchat" branch reloads the shown
 * chat from storage on the IO dispatcher through up to three lookups, by id, by conversation and
 * by chid. It then pushes the result into the view model and adapter, and runs per-chat actions
 * such as ending the chat, mail results, waiting timers and a translation consent dialog. The
 * other branches refresh lists, resolve pending triggered chats, show typing state, end timers and
 * resync after reconnection. After each IO fetch, execution resumes on the caller's dispatcher, so
 * callers should run this where view updates are allowed.
 */
package com.zoho.livechat.android.modules.messages.ui

import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails
import com.zoho.livechat.android.modules.conversations.ui.ConversationsUtil
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ThemeUtils
import app.call.UiUtils
import dialogs.createDialogBuilder
import utils.StringUtils
import utils.ToolbarUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.chat.GoogleTranslateConsentRequest

/**
 * Branches are tried in order and only the first match runs. String?.equals with ignoreCase
 * returns false for a null message, so an intent without "message" falls through to the final
 * else.
 */
internal suspend fun ChatFragment.handleMobilistenIntent(intent: Intent) {
    when {
        intent.getStringExtra("message").equals("refreshchat", true) -> {
            val chatID = intent.getStringExtra("chid")
            val convId = intent.getStringExtra("conversation_id")
            val oldStatus = chat?.status
            // An intent that carries neither "chid" nor "conversation_id" does nothing in this
            // branch.
            if (StringUtils.isNotEmpty(chatID) || StringUtils.isNotEmpty(convId)) {
                // The fragment's chatId is compared with the chatID from the intent, so a
                // broadcast for another chat does not trigger the id-based reload.
                var canReload = StringUtils.isNotEmpty(chatId) && chatId == chatID
                // A temporary chat that has not been bound yet may be replaced unless a form is in progress
                if (!canReload && chatId == null) {
                    canReload = (chat?.chid?.equals("temp_chid", true) == true || chat?.chid?.equals("trigger_temp_chid", true) == true) &&
                        !LiveChatUtil.isFormContextStarted()
                }
                // Intents that carry "sentmail" skip this reload. They only show a toast and
                // refresh the list further down, and only if the ids already match.
                if (canReload && !intent.hasExtra("sentmail")) {
                    // When the fetch returns null, the current chat object stays in place, but
                    // setCurrentChatID still records the incoming chatID.
                    val chatObj = withContext(Dispatchers.IO) {
                        fetchChatById(chatID)
                    }
                    if (chatObj != null) {
                        setSalesIQChat(chatObj)
                    }
                    LiveChatUtil.setCurrentChatID(chatID)
                    // chatId is synced to the reloaded chat's chid so that later comparisons use
                    // the bound id. For example, a temporary chat that the fetch replaced now
                    // carries its real id.
                    if (StringUtils.isNotEmpty(chat) && StringUtils.isNotEmpty(chat?.chid)) {
                        chatId = chat?.chid
                    }
                }
                // This is a second reload, keyed by conversation. It runs when convId matches
                // lastConversationId, or matches the current chat's convID ignoring case, and it
                // may replace the chat loaded above.
                if (!convId.isNullOrEmpty() && ((StringUtils.isNotEmpty(lastConversationId) && lastConversationId == convId) || (StringUtils.isNotEmpty(chat) && convId.equals(chat?.convID, true)))) {
                    val chatObj = withContext(Dispatchers.IO) {
                        fetchChatByConversation(convId)
                    }
                    if (chatObj != null) {
                        setSalesIQChat(chatObj)
                    }
                    if (StringUtils.isNotEmpty(chat) && StringUtils.isNotEmpty(chat?.chid)) {
                        chatId = chat?.chid
                    }
                }
                // This third lookup, by chid, runs against whatever chat the earlier steps left,
                // then refreshes the toolbar subtitle.
                if (StringUtils.isNotEmpty(chat) && chatID.equals(chat?.chid, true)) {
                    val chatObj = withContext(Dispatchers.IO) {
                        fetchChatByChid(chatID)
                    }
                    if (chatObj != null) {
                        setSalesIQChat(chatObj)
                    }
                    updateSubtitle()
                }
                // The view model and adapter receive the final chat. A full redraw happens only
                // when the status differs from oldStatus, which was captured before any reload.
                if (StringUtils.isNotEmpty(chat)) {
                    viewModel.setConversation(chat!!.convID, chat!!.chid)
                    messagesAdapter?.updateChat(chat)
                    if (oldStatus != chat?.status) {
                        messagesAdapter?.notifyDataSetChanged()
                    }
                }
                // The sub-actions below apply only when the intent's chid equals the shown chat's
                // chid. Otherwise only the "offlinecase" handling in the else runs.
                if (StringUtils.isNotEmpty(chat) && chatID.equals(chat?.chid, true)) {
                    when {
                        // Ending the chat stops the input helper, the waiting timer and the
                        // suggestions, hides the keyboard and rebuilds the input area. The list is
                        // moved to position 0, but only when an adapter exists.
                        intent.hasExtra("endchat") -> {
                            chatViewHolder.timerLayout?.visibility = View.GONE
                            inputHelper?.cancel()
                            waitingTimer?.cancel()
                            suggestionsHolder?.cancel()
                            LiveChatUtil.hideKeyboard(chatViewHolder.msgInput)
                            refreshInputFromHandler()
                            messagesAdapter?.notifyDataSetChanged()
                            if (StringUtils.isNotEmpty(messagesAdapter)) {
                                layoutManager?.scrollToPosition(0)
                            }
                        }

                        // The boolean value of "sentmail" picks the success or failure toast. A
                        // missing value counts as failure.
                        intent.hasExtra("sentmail") -> {
                            if (intent.getBooleanExtra("sentmail", false)) {
                                Toast.makeText(context, R.string.livechat_messages_email_success, Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, R.string.livechat_messages_email_failure, Toast.LENGTH_SHORT).show()
                            }
                            refreshChatList()
                        }

                        // The countdown is shown only when both the chat's start time and the
                        // embed waiting time are positive. For example, with a start time of 0,
                        // the queue view is hidden when the chat cannot show a queue.
                        intent.hasExtra("StartWaitingTimer") -> {
                            chat?.let { chat ->
                                if (chat.waitingTimerStartTime > 0 && LiveChatUtil.getEmbedWaitingTime() > 0) {
                                    setTimeRange(chat.waitingTimerStartTime, LiveChatUtil.getEmbedWaitingTime())
                                } else if (!chat.canShowQueue()) {
                                    chatViewHolder.queueParent.visibility = View.GONE
                                    suggestionsHolder?.cancel()
                                }
                            }
                            refreshInputFromHandler()
                        }

                        // This branch handles two extras. Only "EndWaitingTimer" cancels the input
                        // helper, and the connected banner needs a non-empty "attender_name".
                        intent.hasExtra("EndWaitingTimer") || intent.hasExtra("show_connected_to_banner") -> {
                            if (intent.hasExtra("EndWaitingTimer")) {
                                inputHelper?.cancel()
                            }
                            refreshInputFromHandler()
                            if (intent.hasExtra("show_connected_to_banner") && StringUtils.isNotEmpty(intent.getStringExtra("attender_name"))) {
                                dispatchDelayedUpdate(true, intent.getStringExtra("attender_name"))
                            }
                        }

                        else -> refreshInputFromHandler()
                    }

                    // The consent dialog is built after the sub-action, so it appears on top of
                    // the refreshed screen.
                    if (intent.getBooleanExtra("istranslated", false)) {
                        val lang: String? = intent.getStringExtra("lang")
                        val alertDialog = activity?.createDialogBuilder()
                        val inflater = activity?.layoutInflater
                        val dialogView = inflater?.inflate(R.layout.siq_dialog_textview, null)
                        alertDialog?.setView(dialogView)
                        alertDialog?.setTitle(getString(R.string.livechat_gdpr_googletranslate_concent_title))
                        val dialogTextView = dialogView?.findViewById<TextView>(R.id.siq_dialog_textview)
                        dialogTextView?.typeface = UiUtils.getTypeface()
                        dialogTextView?.movementMethod = LinkMovementMethod.getInstance()
                        val description = getString(R.string.livechat_gdpr_googletranslate_concent)
                        val learnMore = getString(R.string.livechat_gdpr_learnmore)
                        val consentURL = LiveChatUtil.getGoogleTranslateConsentPolicyUrl()
                        // Without a policy URL, only the description is shown.
                        if (TextUtils.isEmpty(consentURL)) {
                            dialogTextView?.text = description
                        } else {
                            // The link text is appended after a space, so both spans start at
                            // description.length + 1. For example, with a 10-character
                            // description, the clickable accent-colored part covers index 11 to
                            // the end.
                            val content = "$description $learnMore"
                            val spannableString = SpannableString(content)
                            spannableString.setSpan(UrlSpan(consentURL, this), description.length + 1, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            val color = ForegroundColorSpan(ThemeUtils.getAccentColor(activity))
                            spannableString.setSpan(color, description.length + 1, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                            dialogTextView?.text = spannableString
                        }
                        // Accepting sends a consent request only when the consent config returns
                        // 2. For any other value the button just closes the dialog.
                        alertDialog?.setPositiveButton(R.string.livechat_gdpr_chatconsent_accept) { _, _ ->
                            if (LiveChatUtil.getGoogleTranslateConsentConfig() == 2) {
                                GoogleTranslateConsentRequest(chat?.visitorid, lang, true).execute()
                            }
                        }
                        // With config 2, the dialog cannot be dismissed by back, and it offers a
                        // decline button that sends a request with false.
                        if (LiveChatUtil.getGoogleTranslateConsentConfig() == 2) {
                            alertDialog?.setCancelable(false)
                            alertDialog?.setNegativeButton(R.string.livechat_gdpr_chatconsent_decline) { _, _ ->
                                GoogleTranslateConsentRequest(chat?.visitorid, lang, false).execute()
                            }
                        }
                        val dialog = alertDialog?.create()
                        // The positive button is looked up in the show listener, once the dialog
                        // has created its buttons.
                        dialog?.setOnShowListener {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ThemeUtils.getAccentColor(activity))
                        }

                        dialog?.setCanceledOnTouchOutside(false)
                        dialog?.show()
                    }
                } else {
                    // For a chat other than the shown one, the "offlinecase" extra loads that chat
                    // by chatID and rebuilds the input area.
                    if (intent.hasExtra("offlinecase")) {
                        setSalesIQChat(LiveChatUtil.getChat(chatID))
                        refreshInputFromHandler()
                    }
                }
            }
        }

        StringUtils.isNotEmpty(intent.getStringExtra("message")) && intent.getStringExtra("message").equals("refreshchatlist", true) -> {
            refreshChatList()
            refreshUi()
        }

        intent.getStringExtra("message").equals(
            "appstatus",
            true
        ) -> {
            refreshChatFromHandler()
        }

        // Unlike the other branches, this one compares case-sensitively.
        intent.getStringExtra("message") == "triggered_chat" -> {
            val botId = intent.getStringExtra("bot_id")
            val botName = intent.getStringExtra("bot_name")
            val isIntelligentChat = intent.getBooleanExtra("is_intelligent_trigger", false)
            LiveChatUtil.log("AnnonId 1 ChatFragment received $botId ${ConversationsUtil.currentWaitingChatDetails} ${intent.getBooleanExtra("has_to_wait", false)}")
            // When the sender asks to wait, the bot details are stored in shared ConversationsUtil
            // state. A later broadcast for the same bot then completes the load.
            if (intent.getBooleanExtra("has_to_wait", false)) {
                ConversationsUtil.currentWaitingChatDetails = WaitingChatDetails(botId, botName, isIntelligentChat)
                waitForTrigger()
            } else {
                // A forced load skips the bot check and leaves the stored waiting details
                // untouched.
                if (intent.getBooleanExtra("must_force_load_triggered_chat", false)) {
                    suspendLoadMessages()
                } else {
                    val waitingChatDetails = ConversationsUtil.currentWaitingChatDetails
                    // For example, while waiting for bot "b1", an incoming "b1" loads the messages
                    // and "b2" is ignored unless the trigger is intelligent. With no stored
                    // details, a null bot_id also matches.
                    if (waitingChatDetails?.botId == botId || isIntelligentChat) {
                        ConversationsUtil.currentWaitingChatDetails = null
                        suspendLoadMessages()
                        // After loading, the pending load job is cancelled, and the input is
                        // re-enabled and shown at full opacity.
                        loadJob?.cancel()
                        chatViewHolder.msgInput?.isEnabled = true
                        chatViewHolder.textFileInput.alpha = 1.0f
                    }
                }
            }
        }

        intent.getStringExtra("message").equals("validate_conversation_for_deletion", true) -> {
            // This runs in the fragment's lifecycleScope, so the handler returns without waiting
            // for the validation, and the work is tied to the fragment's lifecycle.
            lifecycleScope.launch {
                validateConversationForDeletion()
            }
        }

        else -> {
            // Every message below, including "closeui", is ignored while the chat status is 4.
            when {
                // Ended chats ignore the remaining broadcasts
                chat?.status == 4 -> {
                }

                intent.getStringExtra("message").equals("closeui", true) -> {
                    // If finishing the activity fails, the error is logged and not rethrown.
                    runCatching {
                        activity?.finish()
                    }.exceptionOrNull()?.let { LiveChatUtil.log(it) }
                }

                intent.getStringExtra("message").equals("checkandshareScreenshot", true) -> {
                    checkAndShareScreenshot()
                }
                intent.getStringExtra("message").equals("setTitle", true) -> {
                    updateSubtitle()
                }

                intent.getStringExtra("message").equals("chattimerstart", true) -> {
                    // Both values arrive as strings and are parsed before refreshAt schedules the
                    // refresh.
                    val endTimerStart: Long = StringUtils.parseLong(intent.getStringExtra("endtimerstart"))
                    val endTimerTime: Int = StringUtils.parseInt(intent.getStringExtra("endtimertime"))
                    val chid = intent.getStringExtra("chid")
                    refreshAt(endTimerStart, endTimerTime)
                    // A follow-up "refreshchat" broadcast for the same chid is sent through
                    // LocalBroadcastManager on the application context. Nothing is sent when the
                    // application manager or its application is null.
                    val intentToEndChat = Intent(
                        "receivelivechat"
                    )
                    intentToEndChat.putExtra("message", "refreshchat")
                    intentToEndChat.putExtra("chid", chid)
                    ZohoLiveChat.getApplicationManager()?.application?.let { application ->
                        LocalBroadcastManager.getInstance(application).sendBroadcast(intentToEndChat)
                    }
                }

                intent.getStringExtra("message").equals("ontyping", true) -> {
                    val chid = intent.getStringExtra("chid")
                    val typing = intent.getBooleanExtra("typing", false)
                    // The typing subtitle is shown only when a chat exists, the chid matches the
                    // chat's rchatid ignoring case, typing is true, and the status is neither 4
                    // nor 3. For example, typing=true with status 3 clears the subtitle.
                    if (!StringUtils.isNotEmpty(chat) || chid == null || (((!chid.equals(chat?.rchatid, true)) || (!typing)) || (chat != null && chat!!.status == 4) || (chat != null && chat!!.status == 3))) {
                        toolbar?.subtitle = null
                    } else {
                        toolbar?.let {
                            ToolbarUtils.setSubtitle(it, R.string.livechat_messages_operator_typing)
                        }
                    }
                }

                intent.getStringExtra("message").equals("endchattimer", true) -> {
                    // The timer is hidden and cancelled before storage is asked to end it
                    // asynchronously. The chat is then re-read on IO and the chat list is
                    // refreshed.
                    chatViewHolder.timerLayout.visibility = View.GONE
                    waitingTimer?.cancel()
                    chat?.let {
                        CursorUtility.endChatTimerAsync(it.chid)
                    }
                    val chatObj = withContext(Dispatchers.IO) {
                        fetchChatAfterTimerEnd()
                    }
                    setSalesIQChat(chatObj)
                    refreshChatList()
                }
                intent.getStringExtra("message").equals("onInvalidOperation", true) -> {
                    val context = ZohoLiveChat.getApplicationManager()?.application
                    Toast.makeText(context, R.string.livechat_messages_alert_chatreqfailure, Toast.LENGTH_SHORT).show()
                    refreshChatList()
                }
                // On reconnection, the reconnecting state is cleared, the view is reset, the
                // subtitle is removed and the list is refreshed.
                intent.getStringExtra("message").equals("wmsconnect", true) -> {
                    setReconnecting(false)
                    resetChatView()
                    actionBar?.subtitle = null
                    refreshChatList()
                    // On phones, only the no-internet layout is made visible. Tablets hide it and
                    // resync messages instead.
                    if (!UiUtils.isTablet()) {
                        chatViewHolder.noInternetLayout?.visibility = View.VISIBLE
                    } else {
                        chatViewHolder.noInternetLayout?.visibility = View.GONE
                        // The resync runs when the chat has a visitor id or status 7. The status-7
                        // case is passed on as a triggered chat with the Reconnection sync type.
                        if (StringUtils.isNotEmpty(chat?.visitorid) || chat?.status == 7) {
                            viewModel.syncMessages(
                                chat!!.convID,
                                chat!!.visitorid,
                                chat!!.chid,
                                chat!!.rchatid,
                                isTriggerredChat = chat?.status == 7,
                                isSync = true,
                                messageSyncType = ChatViewModel.MessageSyncType.Reconnection
                            )
                        }
                        // Whatever messages the live data already holds are re-rendered right
                        // away, without waiting for the sync.
                        viewModel.messagesLiveData().value?.let {
                            updateMessages(it)
                        }
                    }
                }

                // This branch mirrors "wmsconnect", but it only refreshes the UI and does not
                // reset the view or the list.
                intent.getStringExtra("message").equals("networkstatus", true) -> {
                    refreshUi()
                    if (!UiUtils.isTablet()) {
                        chatViewHolder.noInternetLayout?.visibility = View.VISIBLE
                    } else {
                        chatViewHolder.noInternetLayout?.visibility = View.GONE
                        // This uses the same resync condition as reconnection. Here only the chid
                        // is force-unwrapped, and the other ids are passed as nullable values.
                        if (StringUtils.isNotEmpty(chat?.visitorid) || chat?.status == 7) {
                            viewModel.syncMessages(
                                chat?.convID,
                                chat?.visitorid,
                                chat!!.chid,
                                chat?.rchatid,
                                isTriggerredChat = chat?.status == 7,
                                isSync = true,
                                messageSyncType = ChatViewModel.MessageSyncType.Reconnection
                            )
                        }
                        // The cached messages are re-rendered so that the tablet view shows
                        // current data while the sync is in progress.
                        viewModel.messagesLiveData().value?.let {
                            updateMessages(it)
                        }
                    }
                }
            }
        }
    }
}
