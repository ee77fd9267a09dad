/*
 * Receives the chat id and parsed error code when a transcript export fails.
 */
package app.chat;

public interface ExportListener {
    public void onResponse(String chid, int result);
}
