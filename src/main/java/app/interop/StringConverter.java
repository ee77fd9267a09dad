/*
 * A shared one-argument callable that hands its argument, cast to String, to
 * StringConversions.fromString.
 */
package app.interop;

import kotlin.jvm.functions.Function1;

class StringConverter implements Condition {
    public static final StringConverter INSTANCE = new StringConverter();

    @Override
    public Object invoke(Object value) {
        return StringConversions.fromString((String) value);
    }

    public StringConverter() {}
}
