/*
 * Maps the MediaType enum to and from XML node text for the Simple XML serializer.
 */
package app.util;

import com.pelberen.sdk.models.sip.MediaType;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class MediaTypeConverter implements Converter<MediaType> {

    @Override
    public MediaType read(InputNode node) throws Exception {
        // An empty node reads as MediaType.None; text that matches no constant name makes valueOf
        // throw, and the exception propagates to the serializer.
        return node.isEmpty() ? MediaType.None : MediaType.valueOf(node.getValue());
    }

    @Override
    public void write(OutputNode node, MediaType value) throws Exception {
        // A null value is written as an empty node value, and otherwise the constant's exact name
        // is written.
        if (value == null) {
            node.setValue("");
        } else {
            node.setValue(value.name());
        }
    }
}
