/*
 * Asks the server, on a background thread, to email a conversation transcript to a list of
 * recipients through a single form-encoded POST. A 204 reply triggers a local broadcast asking
 * chat screens to refresh with a sentmail marker. Any other status reads the error body, extracts
 * an error code and hands it to the listener along with chid. Exceptions are only logged.
 */
package app.chat;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.utils.LiveChatUtil;

import utils.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A Thread runs only once, so each export needs a new instance before start().
 */
public class ChatTranscriptEmailExport extends Thread {
    private String chid;
    private String conversationId;
    private ArrayList<String> recipients;
    private ExportListener listener;
    /**
     * Holds the last error body and stays empty after a 204.
     */
    private String response="";

    public ChatTranscriptEmailExport(String chid, String conversationId, ArrayList<String> recipients, ExportListener listener) {
        this.chid = chid;
        this.conversationId = conversationId;
        this.recipients = recipients;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // The path uses the screen name and conversationId, while chid only appears in the
            // callback and the broadcast.
            String url = UrlUtil.getServerUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/mail", LiveChatUtil.getScreenName(), conversationId);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

            connection = LiveChatUtil.getCommonHeaders(connection);
            // Connect and read each wait up to 30 * 1000 = 30000 ms.
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestMethod("POST");

            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("to_address", recipients.toString());
            requestParams.put("data", "messages");

            // The body must be written before getResponseCode, which completes the exchange.
            StringUtils.writeParams(connection.getOutputStream(), requestParams);

            int code = connection.getResponseCode();
            // Only 204 counts as success, and the listener is not called then.
            if(code == 204){
                Intent intent = new Intent("receivelivechat");
                intent.putExtra("message", "refreshchat");
                intent.putExtra("chid", chid);
                intent.putExtra("sentmail",true);
                LocalBroadcastManager.getInstance(MobilistenInitProvider.getApplication()).sendBroadcast(intent);
            } else {
                response = StringUtils.readStream(connection.getErrorStream());
                int errorCode= JsonErrorParser.getErrorCode(response);
                if (listener != null) {
                    listener.onResponse(chid,errorCode);
                }
                LiveChatUtil.log("ChatTranscriptEmailExport | response | " + response);
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
    }
}
