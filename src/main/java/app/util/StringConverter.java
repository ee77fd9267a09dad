/*
 * Reads and writes plain string node values for the Simple XML serializer, using "" in place of
 * null.
 */
package app.util;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class StringConverter implements Converter<String>{

    @Override
    public String read(InputNode node) throws Exception {
        // An empty node reads as "" rather than null, so models using this converter never see
        // null.
        return node.isEmpty() ? "" : node.getValue();
    }

    @Override
    public void write(OutputNode node, String value) throws Exception {
        // Null and empty strings are both written as an empty value.
        if (value == null || value.isEmpty()){
            node.setValue("");
        } else {
            node.setValue(value);
        }
    }
}
