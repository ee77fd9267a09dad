// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.models;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

/**
 * One chat (conversation) of the visitor. Status codes as the chat code reads them: 2 waiting,
 * 3 missed, 4 ended, 5 and 6 open, 7 triggered by a bot.
 */
public class SalesIQChat {
    private String chid;
    private String convID;
    private String visitorid;
    private String rchatid;
    private int status;
    private String deptid;
    private String departmentName;
    private String attenderid;
    private String attenderName;
    private boolean botAttender;
    private int unreadCount;
    private long lastmsgtime;
    private Message lastMessage;
    private long waitingTimerStartTime;
    private int queuePosition = -1;

    public SalesIQChat(String chid, String convID, String visitorid, int status) {
        this.chid = chid;
        this.convID = convID;
        this.visitorid = visitorid;
        this.status = status;
    }

    public String getChid() { return chid; }
    public String getConvID() { return convID; }
    public String getVisitorid() { return visitorid; }
    public String getRchatid() { return rchatid; }
    public void setRchatid(String rchatid) { this.rchatid = rchatid; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getDeptid() { return deptid; }
    public void setDeptid(String deptid) { this.deptid = deptid; }
    public String getDepartmentName() { return departmentName; }
    public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
    public String getAttenderid() { return attenderid; }
    public void setAttenderid(String attenderid) { this.attenderid = attenderid; }
    public String getAttenderName() { return attenderName; }
    public void setAttenderName(String attenderName) { this.attenderName = attenderName; }
    public boolean isBotAttender() { return botAttender; }
    public void setBotAttender(boolean botAttender) { this.botAttender = botAttender; }
    public int getUnreadCount() { return unreadCount; }
    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
    public long getLastmsgtime() { return lastmsgtime; }
    public void setLastmsgtime(long lastmsgtime) { this.lastmsgtime = lastmsgtime; }
    public Message getLastMessage() { return lastMessage; }
    public void setLastMessage(Message lastMessage) { this.lastMessage = lastMessage; }
    public long getWaitingTimerStartTime() { return waitingTimerStartTime; }
    public void setWaitingTimerStartTime(long time) { this.waitingTimerStartTime = time; }
    public void setQueuePosition(int queuePosition) { this.queuePosition = queuePosition; }

    /** The queue banner shows while the chat waits (status 2) and its place in the queue is known. */
    public boolean canShowQueue() {
        return status == 2 && queuePosition > 0;
    }
}
