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

/**
 * Background thread that fetches department presence for one app, merges status and queue sizes
 * into the saved channel settings, then notifies the listener, local broadcast receivers and
 * operator-status listeners.
 */
public class DepartmentStatusFetcher extends Thread {
    private DepartmentListener listener;
    private boolean notifyOperatorStatus = true;
    private String appId;

    /**
     * Without a listener, only the saved settings, the broadcast and the operator status are
     * updated.
     */
    public DepartmentStatusFetcher(String str) {
        this.listener = null;
        this.appId = str;
    }

    // Fires the operator listener only when the online status has changed.
    private static void updateOperatorStatus(final boolean isOnline) {
        try {
            // A null stored value counts as a change, so the first result fires an event; after
            // that only a flip between online and offline does.
            if (AppSettings.getOperatorOnline() == null || isOnline != AppSettings.getOperatorOnline().booleanValue()) {
                if (isOnline) {
                    LiveChatUtil.triggerSalesIQListener("OPERATOR_ONLINE", null, null);
                } else {
                    LiveChatUtil.triggerSalesIQListener("OPERATOR_OFFLINE", null, null);
                }
                // Stored after the event so the next call compares against this result.
                AppSettings.setOperatorOnline(isOnline);
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
    }

    public void run() {
        boolean anyAvailable;
        try {
            String baseUrl = UrlUtil.getServerUrl();
            String str = "/visitor/v2/%1$s/apps/%2$s/presence";
            // The first placeholder takes the screen name and the second the app id, e.g. "demo"
            // and "42" give "/visitor/v2/demo/apps/42/presence".
            URL url = new URL(baseUrl + String.format(str, new Object[]{LiveChatUtil.getScreenName(), this.appId}));
            HttpURLConnection commonHeaders = LiveChatUtil.getCommonHeaders((HttpURLConnection) url.openConnection());
            // Both timeouts are 30 s; a timeout throws, is logged below, and nothing is notified.
            commonHeaders.setConnectTimeout(30000);
            commonHeaders.setReadTimeout(30000);
            commonHeaders.setInstanceFollowRedirects(true);
            commonHeaders.setRequestMethod("GET");
            int responseCode = commonHeaders.getResponseCode();
            // On any other code the saved settings and broadcast are left alone, and only a
            // listener, if set, gets the cached departments.
            if (responseCode == 200) {
                Hashtable hashtable = new Hashtable();
                SharedPreferences preferences = UiUtils.getPreferences();
                ArrayList arrayList = new ArrayList();
                // With no saved channel, the merge target stays an empty list.
                if (preferences != null) {
                    String string = preferences.getString("android_channel", null);
                    if (string != null) {
                        hashtable = (Hashtable) JsonUtil.parse(string);
                        if (hashtable != null) {
                            arrayList = (ArrayList) hashtable.get("departments");
                        }
                    }
                }
                Hashtable hashtable2 = (Hashtable) JsonUtil.parse(StringUtils.readStream(commonHeaders.getInputStream()));
                // A missing body, "data" or "departments" key counts as no department available,
                // and the saved list is written back unmerged.
                if (hashtable2 == null || !hashtable2.containsKey("data")) {
                    anyAvailable = false;
                } else {
                    Hashtable hashtable3 = (Hashtable) hashtable2.get("data");
                    if (!hashtable3.containsKey("departments")) {
                        anyAvailable = false;
                    } else {
                        ArrayList arrayList2 = (ArrayList) hashtable3.get("departments");
                        if (arrayList2 != null) {
                            boolean available = false;
                            int i = 0;
                            while (i < arrayList2.size()) {
                                Hashtable hashtable4 = (Hashtable) arrayList2.get(i);
                                int integer = LiveChatUtil.getInteger(hashtable4.get("current_queue_size"));
                                int integer2 = LiveChatUtil.getInteger(hashtable4.get("queue_size"));
                                // Entries without a status are skipped entirely, queue sizes
                                // included.
                                if (hashtable4.containsKey("status")) {
                                    String string2 = LiveChatUtil.getString(hashtable4.get("status"));
                                    // One available department is enough to report the whole app
                                    // as online.
                                    if (string2.equalsIgnoreCase("available")) {
                                        available = true;
                                    }
                                    String string3 = LiveChatUtil.getString(hashtable4.get("id"));
                                    int i2 = 0;
                                    // Only departments already in the saved list are updated; ones
                                    // the server adds are not inserted.
                                    while (true) {
                                        if (i2 < arrayList.size()) {
                                            Hashtable hashtable5 = (Hashtable) arrayList.get(i2);
                                            // Ids match case-insensitively, and only the first
                                            // matching saved entry is updated.
                                            if (string3.equalsIgnoreCase(LiveChatUtil.getString(hashtable5.get("id")))) {
                                                hashtable5.put("status", string2);
                                                hashtable5.put("current_queue_size", Integer.valueOf(integer));
                                                hashtable5.put("queue_size", Integer.valueOf(integer2));
                                                arrayList.set(i2, hashtable5);
                                                break;
                                            }
                                            i2++;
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
                // Put back under the same key so the other fields of the saved channel JSON are
                // kept.
                hashtable.put("departments", arrayList);
                if (preferences != null) {
                    SharedPreferences.Editor edit = preferences.edit();
                    // "embedstatus" holds whether any department is available.
                    edit.putBoolean("embedstatus", anyAvailable);
                    edit.putString("android_channel", JsonUtil.serialize(hashtable));
                    // commit() writes synchronously, before the launcher refresh and listener
                    // callback run.
                    edit.commit();
                    LauncherUtil.refresh();
                }
                if (this.listener != null) {
                    ArrayList arrayList3 = new ArrayList();
                    ArrayList departments = DepartmentUtils.getDepartments();
                    if (departments.size() > 0) {
                        for (int i3 = 0; i3 < departments.size(); i3++) {
                            Department department = (Department) departments.get(i3);
                            arrayList3.add(new DepartmentEntry(department.getId(), department.getName(), department.isAvailable()));
                        }
                    }
                    if (preferences != null) {
                        SharedPreferences.Editor edit2 = preferences.edit();
                        // Time of the last department fetch, saved on success and failure alike,
                        // but only when a listener was given.
                        edit2.putLong("DEPARTMENT_API_TIME", TimeUtil.currentTime());
                        edit2.apply();
                    }
                    // Called on this background thread, not on the application handler.
                    this.listener.onSuccess(arrayList3);
                }
                Intent intent = new Intent("receivelivechat");
                intent.putExtra("message", "appstatus");
                LocalBroadcastManager.getInstance(MobilistenInitProvider.getApplication()).sendBroadcast(intent);
                try {
                    if (this.notifyOperatorStatus) {
                        // Copied into a final local so the runnable can capture it.
                        final boolean status = anyAvailable;
                        // Posted so that the stored-status comparison and listener events run on
                        // the application handler's thread.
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
                ArrayList arrayList4 = new ArrayList();
                ArrayList departments2 = DepartmentUtils.getDepartments();
                if (departments2.size() > 0) {
                    for (int i4 = 0; i4 < departments2.size(); i4++) {
                        Department department2 = (Department) departments2.get(i4);
                        arrayList4.add(new DepartmentEntry(department2.getId(), department2.getName(), department2.isAvailable()));
                    }
                }
                SharedPreferences preferences2 = UiUtils.getPreferences();
                if (preferences2 != null) {
                    SharedPreferences.Editor edit3 = preferences2.edit();
                    edit3.putLong("DEPARTMENT_API_TIME", TimeUtil.currentTime());
                    edit3.apply();
                }
                this.listener.onSuccess(arrayList4);
            }
        } catch (Exception e2) {
            LiveChatUtil.log(e2);
        }
    }

    public DepartmentStatusFetcher(String str, DepartmentListener departmentListener) {
        this.notifyOperatorStatus = true;
        this.appId = str;
        this.listener = departmentListener;
    }
}
