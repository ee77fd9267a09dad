package xj;

import android.content.Context;

import com.zoho.livechat.android.provider.MobilistenInitProvider;

import java.util.Hashtable;

/**
 * One field of the chat's pre-chat form, as the form settings give it ("label", and "label_key"
 * naming a string resource that stands for a blank label).
 */
public class DepartmentInfo {
    private String label;
    private final String labelKey;
    private Integer labelResId;

    public DepartmentInfo(Hashtable<?, ?> field) {
        Object value = field.get("label");
        label = value == null ? "" : value.toString();
        Object key = field.get("label_key");
        labelKey = key == null ? null : key.toString();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabelKey() {
        return labelKey;
    }

    /** Looks up the string resource that labelKey names; getLabelResId is null when there is none. */
    public void prepareLabel() {
        Context context = MobilistenInitProvider.getApplication();
        int id = labelKey == null || context == null ? 0
                : context.getResources().getIdentifier(labelKey, "string", context.getPackageName());
        labelResId = id == 0 ? null : id;
    }

    public Integer getLabelResId() {
        return labelResId;
    }
}
