/*
 * Fetches department presence for one app on a background thread and merges each returned
 * department's status and queue sizes into the department list cached in shared preferences. It
 * also works out whether any department is available. After a 200 response it saves the merged
 * channel and the availability flag, refreshes the launcher, gives the listener entries built from
 * DepartmentUtils, broadcasts an "appstatus" message locally, and posts an operator-status check
 * to the application handler. On any other response code, only the listener path runs, using
 * whatever departments are already cached. Exceptions are logged and swallowed, so the listener is
 * not called when the request throws.
 */
package app.chat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.zoho.livechat.android.DepartmentEntry;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.listeners.DepartmentListener;
import com.zoho.livechat.android.models.Department;
import com.zoho.livechat.android.modules.common.ui.LauncherUtil;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.utils.AppSettings;
import com.zoho.livechat.android.utils.DepartmentUtils;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import time.TimeUtil;
import app.call.UiUtils;
import json.JsonUtil;
import utils.StringUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DepartmentStatusFetcher extends Thread {
    /**
     * Stays null when built with the single-argument constructor, so both onSuccess paths are
     * skipped.
     */
    private DepartmentListener listener;
    private boolean notifyOperatorStatus = true;
    private String appId;

    public DepartmentStatusFetcher(String appId) {
        this.listener = null;
        this.appId = appId;
    }

    // Fires the operator listener only when the online status has changed.
    private static void updateOperatorStatus(final boolean isOnline) {
        try {
            // A null stored state counts as a change, so the first result always fires either
            // OPERATOR_ONLINE or OPERATOR_OFFLINE.
            if (AppSettings.getOperatorOnline() == null || isOnline != AppSettings.getOperatorOnline().booleanValue()) {
                if (isOnline) {
                    LiveChatUtil.triggerSalesIQListener("OPERATOR_ONLINE", null, null);
                } else {
                    LiveChatUtil.triggerSalesIQListener("OPERATOR_OFFLINE", null, null);
                }
                // Stored only after the event fires, so later calls with the same value trigger
                // nothing.
                AppSettings.setOperatorOnline(isOnline);
            }
        } catch (Exception e) {
            // Caught here because this runs as a posted runnable on the application handler, where
            // an uncaught exception would escape the fetch's own handler.
            LiveChatUtil.log(e);
        }
    }

    public void run() {
        boolean anyAvailable;
        try {
            String baseUrl = UrlUtil.getServerUrl();
            String presencePath = "/visitor/v2/%1$s/apps/%2$s/presence";
            // The screen name fills the first placeholder and the app id the second, for example
            // server URL plus "/visitor/v2/<screen>/apps/<appId>/presence".
            URL url = new URL(baseUrl + String.format(presencePath, new Object[]{LiveChatUtil.getScreenName(), this.appId}));
            HttpURLConnection connection = LiveChatUtil.getCommonHeaders((HttpURLConnection) url.openConnection());
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("GET");
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                // An empty table and an empty list are the defaults, used when there are no
                // preferences or no saved channel string.
                Hashtable channel = new Hashtable();
                SharedPreferences preferences = UiUtils.getPreferences();
                ArrayList savedDepartments = new ArrayList();
                if (preferences != null) {
                    String savedChannel = preferences.getString("android_channel", null);
                    if (savedChannel != null) {
                        channel = (Hashtable) JsonUtil.parse(savedChannel);
                        if (channel != null) {
                            savedDepartments = (ArrayList) channel.get("departments");
                        }
                    }
                }
                Hashtable response = (Hashtable) JsonUtil.parse(StringUtils.readStream(connection.getInputStream()));
                // A missing response or "data" key counts as nothing available, but the saved
                // departments are still written back unchanged.
                if (response == null || !response.containsKey("data")) {
                    anyAvailable = false;
                } else {
                    Hashtable data = (Hashtable) response.get("data");
                    if (!data.containsKey("departments")) {
                        anyAvailable = false;
                    } else {
                        ArrayList serverDepartments = (ArrayList) data.get("departments");
                        if (serverDepartments != null) {
                            boolean available = false;
                            int i = 0;
                            // Availability is an OR over all server departments: statuses "busy"
                            // and "Available" give true, because the comparison ignores case.
                            while (i < serverDepartments.size()) {
                                Hashtable serverDepartment = (Hashtable) serverDepartments.get(i);
                                int currentQueueSize = LiveChatUtil.getInteger(serverDepartment.get("current_queue_size"));
                                int queueSize = LiveChatUtil.getInteger(serverDepartment.get("queue_size"));
                                // Queue sizes are read for every department, but the cache is only
                                // updated for departments that carry a "status" key.
                                if (serverDepartment.containsKey("status")) {
                                    String status = LiveChatUtil.getString(serverDepartment.get("status"));
                                    if (status.equalsIgnoreCase("available")) {
                                        available = true;
                                    }
                                    String departmentId = LiveChatUtil.getString(serverDepartment.get("id"));
                                    int j = 0;
                                    // Linear search by id, ignoring case; only the first matching
                                    // cached entry is updated, and server departments absent from
                                    // the cache are not added.
                                    while (true) {
                                        if (j < savedDepartments.size()) {
                                            Hashtable savedDepartment = (Hashtable) savedDepartments.get(j);
                                            if (departmentId.equalsIgnoreCase(LiveChatUtil.getString(savedDepartment.get("id")))) {
                                                savedDepartment.put("status", status);
                                                savedDepartment.put("current_queue_size", Integer.valueOf(currentQueueSize));
                                                savedDepartment.put("queue_size", Integer.valueOf(queueSize));
                                                savedDepartments.set(j, savedDepartment);
                                                break;
                                            }
                                            j++;
                                        } else {
                                            break;
                                        }
                                    }
                                }
                                i++;
                            }
                            anyAvailable = available;
                        } else {
                            anyAvailable = false;
                        }
                    }
                }
                // The departments list is put back into the same channel table that was loaded, so
                // other keys of the saved channel are kept.
                channel.put("departments", savedDepartments);
                if (preferences != null) {
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putBoolean("embedstatus", anyAvailable);
                    edit.putString("android_channel", JsonUtil.serialize(channel));
                    // commit writes synchronously, so the new status is stored before the launcher
                    // refresh and the listener callback that follow.
                    edit.commit();
                    LauncherUtil.refresh();
                }
                if (this.listener != null) {
                    ArrayList entries = new ArrayList();
                    // Entries come from DepartmentUtils, not from the parsed response.
                    ArrayList departments = DepartmentUtils.getDepartments();
                    if (departments.size() > 0) {
                        for (int i = 0; i < departments.size(); i++) {
                            Department department = (Department) departments.get(i);
                            entries.add(new DepartmentEntry(department.getId(), department.getName(), department.isAvailable()));
                        }
                    }
                    if (preferences != null) {
                        SharedPreferences.Editor edit = preferences.edit();
                        // The fetch time is recorded only when a listener is set.
                        edit.putLong("DEPARTMENT_API_TIME", TimeUtil.currentTime());
                        edit.apply();
                    }
                    // Called directly on this worker thread, not through the handler.
                    this.listener.onSuccess(entries);
                }
                Intent intent = new Intent("receivelivechat");
                intent.putExtra("message", "appstatus");
                LocalBroadcastManager.getInstance(MobilistenInitProvider.getApplication()).sendBroadcast(intent);
                try {
                    if (this.notifyOperatorStatus) {
                        // Copied into a final local so the runnable can capture it; the status
                        // comparison then runs on the handler's thread.
                        final boolean status = anyAvailable;
                        Handler handler = ZohoLiveChat.getApplicationManager().getHandler();
                        handler.post(new Runnable() {
                            public void run() {
                                DepartmentStatusFetcher.updateOperatorStatus(status);
                            }
                        });
                    }
                } catch (Exception e) {
                    LiveChatUtil.log(e);
                }
            } else if (this.listener != null) {
                ArrayList entries = new ArrayList();
                ArrayList departments = DepartmentUtils.getDepartments();
                if (departments.size() > 0) {
                    for (int i = 0; i < departments.size(); i++) {
                        Department department = (Department) departments.get(i);
                        entries.add(new DepartmentEntry(department.getId(), department.getName(), department.isAvailable()));
                    }
                }
                SharedPreferences preferences = UiUtils.getPreferences();
                if (preferences != null) {
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putLong("DEPARTMENT_API_TIME", TimeUtil.currentTime());
                    edit.apply();
                }
                this.listener.onSuccess(entries);
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
    }

    /**
     * Use this constructor when the caller needs the department list back through onSuccess.
     */
    public DepartmentStatusFetcher(String appId, DepartmentListener departmentListener) {
        this.notifyOperatorStatus = true;
        this.appId = appId;
        this.listener = departmentListener;
    }
}
