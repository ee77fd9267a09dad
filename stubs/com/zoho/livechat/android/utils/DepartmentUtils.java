// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.utils;

import com.zoho.livechat.android.models.Department;

import java.util.ArrayList;
import java.util.List;

/** The chat service's departments as last known (the service sends them; none reach here). */
public final class DepartmentUtils {
    private static final List<Department> departments = new ArrayList<>();

    private DepartmentUtils() {}

    public static synchronized ArrayList<Department> getDepartments() {
        return new ArrayList<>(departments);
    }

    /** The departments whose name holds the text (all for null); the unavailable ones only if asked. */
    public static synchronized ArrayList<Department> getDepartments(boolean includeUnavailable, String nameFilter) {
        ArrayList<Department> result = new ArrayList<>();
        for (Department department : departments) {
            boolean nameMatches = nameFilter == null || (department.getName() != null
                    && department.getName().toLowerCase().contains(nameFilter.toLowerCase()));
            if (nameMatches && (includeUnavailable || department.isAvailable())) {
                result.add(department);
            }
        }
        return result;
    }
}
