// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.listeners;

import java.util.ArrayList;

/** Gets the departments (DepartmentEntry) with their operator status. */
public interface DepartmentListener {
    void onSuccess(ArrayList departments);
}
