/*
 * Builds a menu item description from the attributes of the parser's current element: id, title,
 * titleCondensed and layoutName. Other attribute names are ignored and absent ones stay null.
 * After reading, the placeholders $id and $title are replaced by the values they name.
 */
package localization.sydalio;

import org.xmlpull.v1.XmlPullParser;

public class MenuModel {

    public String id;
    public String title;
    public String titleCondensed;
    public String layoutName;


    public MenuModel(XmlPullParser parser) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String key = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            switch (key) {
                case "id":
                    id = value;
                    break;
                case "title":
                    title = value;
                    break;
                case "titleCondensed":
                    titleCondensed = value;
                    break;
                case "layoutName":
                    layoutName = value;
                    break;
            }
        }

        // Runs once all attributes are read, so placeholders resolve whatever the attribute order.
        resolveIdReferences();
    }

    /**
     * title is resolved first, so titleCondensed="$title" copies the final title: with id="save",
     * title="$id" and titleCondensed="$title", both end as "save". A "$title" with no title
     * attribute becomes null.
     */
    public final void resolveIdReferences() {
        if (title != null && title.equals("$id"))
            title = id;
        if (titleCondensed != null) {
            switch (titleCondensed) {
                case "$id":
                    titleCondensed = id;
                    break;
                case "$title":
                    titleCondensed = title;
                    break;
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleCondensed() {
        return titleCondensed;
    }

    @Override
    public String toString() {
        // Null fields print as the text null through StringBuilder.append.
        return String.valueOf(StringBuilders.of("MenuModel: id = ")
                .append(id).append("; title = ")
                .append(title).append("; titleCondensed = ")
                .append(titleCondensed).append("; layoutName = ")
                .append(layoutName).append(";")
        );
    }
}
