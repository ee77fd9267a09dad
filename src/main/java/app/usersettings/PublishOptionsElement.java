/*
 * Wraps a data form in a pubsub element so it can be attached to a publish request as its publish
 * options. The constructor rejects a null form. toXML writes the element name as a tag with no
 * namespace around the form's XML. formToXml builds that XML from the form's type, title,
 * instructions, reported data, items, fields and extension elements, in that order.
 */
package app.usersettings;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.pubsub.PubSubElementType;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;

@SuppressWarnings("ALL")
class PublishOptionsElement implements ExtensionElement {
   
    private final DataForm form;
    private final PubSubElementType elementType;

    public PublishOptionsElement(PubSubElementType elementType, DataForm form) {
        this.elementType = elementType;

        if (form == null) {
            throw new IllegalArgumentException("Submit form cannot be null");
        }

        this.form = form;
    }

    
    /**
     * Writes the form's opening tag with its type attribute, then each part in sequence, and
     * closes the form element; the returned builder holds the complete form.
     */
    public XmlStringBuilder formToXml(XmlEnvironment enclosingNamespace, DataForm form) {
        XmlStringBuilder xml = new XmlStringBuilder(form, enclosingNamespace);

        xml.attribute("type", form.getType());
        xml.rightAngleBracket();

        // Captured after the opening tag, so each field is serialized relative to the form's own
        // namespace.
        XmlEnvironment formXmlEnvironment = xml.getXmlEnvironment();

        xml.optElement("title", form.getTitle());

        for (String instruction : form.getInstructions()) {
            xml.element("instructions", instruction);
        }

        xml.optElement(form.getReportedData());

        xml.append(form.getItems());

        for (FormField field : form.getFields()) {
            // The second argument to the field's toXML is true only for hidden fields.
            xml.append(field.toXML(formXmlEnvironment, field.getType() == FormField.Type.hidden));
        }

        xml.append(form.getExtensionElements());

        xml.closeElement(form);

        return xml;
    }

    @Override
    public String getElementName() {
        return elementType.getElementName();
    }

    @Override
    public String getNamespace() {
        return null;
    }

    
    @Override
    public CharSequence toXML(XmlEnvironment enclosingNamespace) {
        if (form == null) {
            return null;
        }
        // Serializes the form against an empty environment so that the form writes its own
        // namespace; the surrounding tag has no namespace because getNamespace returns null.
        return new StringBuilder().append('<').append(getElementName()).append('>').append(formToXml(XmlEnvironment.EMPTY, form)).append("</").append(getElementName() + '>').toString();
    }


}
