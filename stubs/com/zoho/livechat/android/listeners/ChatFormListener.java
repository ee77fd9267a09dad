// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.listeners;

import com.zoho.livechat.android.models.Department;

/** Told how the pre-chat form goes on: all answered, or a department picked. */
public interface ChatFormListener {
    void onContextCompleted(String chid);

    void onDepartmentSelected(Department department, String chid);
}
