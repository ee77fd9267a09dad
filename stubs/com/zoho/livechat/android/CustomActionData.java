// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android;

/** What a client action handler is asked to do. */
public class CustomActionData {
    public String requestId;
    public String name;
    public String label;
    public String clientActionName;

    public CustomActionData(String requestId, String name, String label, String clientActionName) {
        this.requestId = requestId;
        this.name = name;
        this.label = label;
        this.clientActionName = clientActionName;
    }
}
