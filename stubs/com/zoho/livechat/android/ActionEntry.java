// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android;

import actions.ActionCountDownTimer;

/** The state of one client action a card button started: who, which, and how it ended. */
public class ActionEntry {
    public String messageId;
    public String id;
    public String name;
    public String label;
    public String clientActionName;
    public Boolean isLoading;
    public String status;
    public String statusMessage;
    public long startTime;
    public ActionCountDownTimer timer;

    public ActionEntry(String messageId, String id, String name, String label, String clientActionName,
                       Boolean isLoading, String status, String statusMessage, long startTime, ActionCountDownTimer timer) {
        this.messageId = messageId;
        this.id = id;
        this.name = name;
        this.label = label;
        this.clientActionName = clientActionName;
        this.isLoading = isLoading;
        this.status = status;
        this.statusMessage = statusMessage;
        this.startTime = startTime;
        this.timer = timer;
    }
}
