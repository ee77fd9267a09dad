/*
 * Reads id, label and layoutName from the attributes of the parser's current element. Other names
 * are ignored, missing ones stay null, and a repeated name keeps its last value. Unlike MenuModel,
 * values are stored as given, with no placeholder resolution.
 */
package localization.sydalio;

import org.xmlpull.v1.XmlPullParser;

public class NavigationModel {

    public String id;
    public String label;
    public String layoutName;

    public NavigationModel(XmlPullParser parser) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String key = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            switch (key) {
                case "id":
                    id = value;
                    break;
                case "label":
                    label = value;
                    break;
                case "layoutName":
                    layoutName = value;
                    break;
            }
        }
    }

    @Override
    public String toString() {
        return String.valueOf(StringBuilders.of("NavigationModel: id = ")
                .append(id).append("; label = ")
                .append(label).append(";  layoutName =")
                .append(layoutName)
        );
    }
}
