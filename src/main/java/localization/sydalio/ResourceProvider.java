/*
 * Lookup contract for Android strings, plurals, entry names, identifiers and package names. Most
 * methods take an untyped context object that implementations resolve themselves.
 * ResourceProviderImpl keeps the first context given to setContext, and isContextReady reports
 * whether one is stored.
 */
package localization.sydalio;

import android.content.Context;

public interface ResourceProvider {
    String getEntryNameById(int id);
    String getPackageName();
    String getEntryName(Object context, int id);
    String getPackageNameOf(Object context);
    String getStringFromContext(Context context, int id);
    String getFormattedString(Object context, int id, Object... formatArgs);
    String getString(Object context, int id);
    int getIdentifier(String name, String type, String packageName);
    String getQuantityString(Object context, int id, int quantity, Object... formatArgs);
    String getStringByName(Object context, String name, int defId, Object... extra);
    String getPluralByName(Object context, String name, int defId, int quantity, Object... extra);
    void setContext(Context context);
    Context getContext();
    String resolvePackageName(Context context);
    boolean isContextReady();
}
