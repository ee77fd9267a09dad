/*
 * Builds the form's field list from a Hashtable. The list itself holds one DepartmentInfo per
 * Hashtable in "fields", in order, and getFields returns this same list rather than a copy.
 */
package xj;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The chat's pre-chat form: its type ("conversation" or another) and its fields, in order.
 */
public class DepartmentList extends ArrayList<DepartmentInfo> {
    private final String type;

    public DepartmentList(Hashtable<?, ?> form) {
        // A null form gives an empty type and no fields.
        Object formType = form == null ? null : form.get("type");
        type = formType == null ? "" : formType.toString();
        Object fields = form == null ? null : form.get("fields");
        if (fields instanceof List) {
            for (Object field : (List<?>) fields) {
                // Entries that are not Hashtables are skipped without notice.
                if (field instanceof Hashtable) {
                    add(new DepartmentInfo((Hashtable<?, ?>) field));
                }
            }
        }
    }

    public String getType() {
        return type;
    }

    public ArrayList<DepartmentInfo> getFields() {
        return this;
    }
}
