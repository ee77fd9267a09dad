// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.ui.fragments;

import androidx.fragment.app.Fragment;

/** A screen of the chat; it may take the back press for itself. */
public class BaseFragment extends Fragment {
    /** True when the fragment handled the back press. */
    public boolean onBackPressed() {
        return false;
    }
}
