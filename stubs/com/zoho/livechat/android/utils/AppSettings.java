// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.utils;

import android.net.Uri;

import java.util.ArrayList;

/** Settings of the chat SDK that stay for the process. */
public final class AppSettings {
    /** Where a photo taken in a chat is written. */
    public static Uri imageUri = Uri.EMPTY;

    private static Boolean operatorOnline;
    private static boolean formEmpty = true;
    private static Object conversationField;
    private static Object formDepartmentInfo;
    private static ArrayList<?> form = new ArrayList<>();
    private static String screenName = "";
    private static String serverUrl = "http://localhost";

    private AppSettings() {}

    /** Whether an operator was online at the last check; null before any check. */
    public static Boolean getOperatorOnline() {
        return operatorOnline;
    }

    public static void setOperatorOnline(boolean online) {
        operatorOnline = online;
    }

    public static boolean isFormEmpty() {
        return formEmpty;
    }

    public static void setFormEmpty(boolean empty) {
        formEmpty = empty;
    }

    public static Object getConversationField() {
        return conversationField;
    }

    public static void setConversationField(Object field) {
        conversationField = field;
    }

    /** The department details the pre-chat form's last answer brought; null when none. */
    public static Object getFormDepartmentInfo() {
        return formDepartmentInfo;
    }

    public static void setFormDepartmentInfo(Object info) {
        formDepartmentInfo = info;
    }

    public static ArrayList<?> getForm() {
        return form;
    }

    public static void setForm(ArrayList<?> fields) {
        form = fields != null ? fields : new ArrayList<>();
    }

    /** The chat service's name for the app's portal. */
    public static String getScreenName() {
        return screenName;
    }

    public static void setScreenName(String name) {
        screenName = name != null ? name : "";
    }

    /** The chat service's address; a setting, this machine unless set. */
    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }
}
