package forms;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The chat service's answer to one pre-chat form message (a JSON object read into a Hashtable):
 * the bot's next text ("message", or a string resource "message_res_id"), its sender
 * ("sender_name") and the next form question ("meta", with its "departments").
 */
public class DepartmentInfo {
    private final Hashtable data;
    private String message;

    public DepartmentInfo(Hashtable data) {
        this.data = data;
        Object text = data.get("message");
        this.message = text != null ? text.toString() : "";
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getMessageResId() {
        Object id = data.get("message_res_id");
        return id instanceof Number ? ((Number) id).intValue() : null;
    }

    public String getSenderName() {
        Object name = data.get("sender_name");
        return name != null ? name.toString() : null;
    }

    /** The next form question; null when the form is complete. */
    public FormMeta getFormMeta() {
        Object meta = data.get("meta");
        return meta instanceof Hashtable ? new FormMeta((Hashtable) meta) : null;
    }

    @Override
    public String toString() {
        return "DepartmentInfo" + data;
    }

    /** A form question: its fields, and the departments to pick from when it asks for one. */
    public static class FormMeta {
        private final Hashtable fields;

        public FormMeta(Hashtable fields) {
            this.fields = fields;
        }

        public ArrayList getDepartments() {
            Object departments = fields.get("departments");
            return departments instanceof ArrayList ? (ArrayList) departments : null;
        }
    }
}
