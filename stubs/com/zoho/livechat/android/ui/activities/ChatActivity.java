// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zoho.livechat.android.modules.messages.ui.ChatFragment;

/** The chat window: a toolbar over the chat screen's fragment, showing the chat the intent names. */
public class ChatActivity extends AppCompatActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        // The chat the intent names ("chid") in the chat screen.
        if (savedInstanceState == null && getIntent().hasExtra("chid")) {
            ChatFragment fragment = new ChatFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** Shows or hides the toolbar (an image viewer shows full screen). */
    public void setToolbarVisibility(int visibility) {
        if (toolbar != null) {
            toolbar.setVisibility(visibility);
        }
        if (getSupportActionBar() != null) {
            if (visibility == View.VISIBLE) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }
}
