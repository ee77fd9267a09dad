/*
 * Requests the visitor form configuration for a visitor id and session id on a background thread
 * and stores the result in AppSettings. An empty form sets a flag, a "conversation" form stores
 * only its last field, and any other type stores the whole list. Blank labels that have a label
 * key are filled from string resources. After a 200 response the completion listener runs on the
 * application handler; other codes and exceptions only log.
 */
package app.chat;

import android.os.Handler;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.utils.AppSettings;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import json.JsonUtil;
import utils.StringUtils;
import xj.DepartmentInfo;
import xj.DepartmentList;

public class FormConfigFetcher extends Thread {
    private String visitorId;
    private String sessionId;
    private CompletionListener listener;

    public FormConfigFetcher(String visitorId, String sessionId) {
        this.visitorId = visitorId;
        this.sessionId = sessionId;
    }

    /**
     * The thread starts only when both ids are non-null; otherwise nothing runs and onComplete is
     * never called, whereas calling start() directly skips this check.
     */
    public void startFetch() {

        if (this.visitorId != null && this.sessionId != null)
            super.start();
    }

    /**
     * The field is read inside the posted runnable, so a listener set before that runnable runs is
     * still notified.
     */
    public void setListener(CompletionListener listener) {
        this.listener = listener;
    }

    public void run() {
        String scope = UrlUtil.getServerUrl() + "/" + LiveChatUtil.getScreenName() + "/fetchvisitorconfigurations.ls";
        String ur = scope + "?avuid=" + visitorId + "&lsid=" + sessionId;
        // The clear_context flag is added only while no form context has been started.
        if (!LiveChatUtil.isFormContextStarted()) {
            ur = ur + "&clear_context=true";
        }
        LiveChatUtil.log("Form: API url: " + ur);
        try {
            URL url = new URL(ur);
            HttpURLConnection conn = LiveChatUtil.getCommonHeaders((HttpURLConnection) url.openConnection());
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            int responsecode = conn.getResponseCode();
            LiveChatUtil.log("Form: API resp code: " + responsecode);
            if (responsecode == HttpURLConnection.HTTP_OK) {
                String response = StringUtils.readStream(conn.getInputStream());
                LiveChatUtil.log("Form: API resp: " + response);
                // The response is expected to be a JSON array whose first element holds
                // "objString", which in turn holds "form".
                ArrayList objArray = (ArrayList) JsonUtil.parse(response);
                Hashtable obj = (Hashtable) objArray.get(0);
                Hashtable formData = (Hashtable) obj.get("objString");
                Hashtable formObject = (Hashtable) formData.get("form");
                // Only a form object that is present and empty counts as empty.
                if (formObject != null && formObject.isEmpty()) {
                    AppSettings.setFormEmpty(true);
                } else {
                    AppSettings.setFormEmpty(false);
                    DepartmentList dList = new DepartmentList(formObject);

                    ArrayList<DepartmentInfo> departments = dList.getFields();
                    for (DepartmentInfo dInfo : departments) {
                        // A field with a label key but a blank label gets its label from the
                        // resource id that prepareLabel sets, or the empty string if there is
                        // none.
                        if (dInfo.getLabelKey() != null && dInfo.getLabel().trim().length() == 0) {
                            dInfo.prepareLabel();
                            String label = dInfo.getLabelResId() != null ? MobilistenInitProvider.getApplication().getString(dInfo.getLabelResId().intValue()) : "";
                            dInfo.setLabel(label);
                        }
                    }
                    String formType = dList.getType();
                    if (formType.equalsIgnoreCase("conversation")) {
                        // For a conversation form only the last field is kept, for example the
                        // third of three.
                        DepartmentInfo dinfo = departments.get(departments.size() - 1);
                        AppSettings.setConversationField(dinfo);
                    } else {
                        AppSettings.setForm(dList);
                    }
                }
                // Posted whether or not the form was empty, so onComplete fires for every
                // successful parse.
                Handler listenerhandler = ZohoLiveChat.getApplicationManager().getHandler();
                listenerhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);

        }
    }

    public interface CompletionListener {
        void onComplete();
    }
}
