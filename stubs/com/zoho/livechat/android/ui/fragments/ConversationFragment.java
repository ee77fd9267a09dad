// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.ui.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zoho.livechat.android.models.SalesIQChat;

/** The tab of the visitor's chats. Both stand on the chat service, which can't be reached: it shows none. */
public class ConversationFragment extends BaseFragment {

    /** Told when the visitor picks a chat of the list. */
    public interface ConversationListener {
        void onConversationClicked(SalesIQChat chat);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView empty = new TextView(inflater.getContext());
        empty.setGravity(Gravity.CENTER);
        empty.setText(com.zoho.livechat.android.R.string.mobilisten_conversation_unavailable);
        return empty;
    }
}
