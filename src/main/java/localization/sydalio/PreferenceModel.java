/*
 * Captures the text-bearing attributes of one preference element at the parser's current position,
 * such as title, summary, dialog and button texts, switch texts and entries. Values are stored as
 * written; only key is resolved through the context's string resources, and the context serves no
 * other purpose. Unknown attributes are ignored and missing ones stay null.
 */
package localization.sydalio;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;

public class PreferenceModel {
    public String key;
    public String title;
    public String summary;
    public String dialogTitle;
    public String dialogMessage;
    public String layoutName;
    public String summaryOff;
    public String listPreferenceEntries;
    public String positiveButtonText;
    public String negativeButtonText;
    public String switchTextOn;
    public String switchTextOff;
    public String summaryOn;
    public String entries;

    public PreferenceModel(Context context, XmlPullParser parser) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String key = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            switch (key) {
                case "key":
                    this.key = value;
                    // A key like "@string/pref_sound" loses its 8-character "@string/" prefix, and
                    // the remaining "pref_sound" is looked up as a string resource in the app's
                    // own package.
                    if (value.startsWith("@string/")) {
                        String resKey = value.substring(8);
                        int keyID = context.getResources()
                                .getIdentifier(resKey, "string", context.getPackageName());
                        // getIdentifier returns 0 when no such resource exists, so the raw
                        // "@string/..." text then remains the key.
                        if (keyID > 0) {
                            this.key = context.getString(keyID);
                        }
                    }
                    break;
                case "title":
                    // Titles and the other texts are kept verbatim even when they are @string/
                    // references.
                    this.title = value;
                    break;
                case "summary":
                    this.summary = value;
                    break;
                case "summaryOn":
                    this.summaryOn = value;
                    break;
                case "summaryOff":
                    this.summaryOff = value;
                    break;
                case "entries":
                // entries and entryValues share one field, so whichever comes later in the
                // attribute order wins.
                case "entryValues":
                    this.entries = value;
                    break;
                case "dialogTitle":
                    this.dialogTitle = value;
                    break;
                case "dialogMessage":
                    this.dialogMessage = value;
                    break;
                case "layoutName":
                    this.layoutName = value;
                    break;
                case "listPreferenceEntries":
                    this.listPreferenceEntries = value;
                    break;
                case "positiveButtonText":
                    this.positiveButtonText = value;
                    break;
                case "negativeButtonText":
                    this.negativeButtonText = value;
                    break;
                case "switchTextOn":
                    this.switchTextOn = value;
                    break;
                case "switchTextOff":
                    this.switchTextOff = value;
                    break;
            }
        }
    }
}
