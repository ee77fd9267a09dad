/*
 * A Function1 that casts each argument to Element and returns
 * DescriptorUtils.applyElementMapperZ's result; it holds no state, so INSTANCE is shared.
 */
package app.bridge;

import elements.Element;
import kotlin.jvm.functions.Function1;

class ElementMapperZ implements Function1 {
    public static final ElementMapperZ INSTANCE = new ElementMapperZ();

    public ElementMapperZ() {
    }

    @Override
    public Object invoke(Object t) {
        return DescriptorUtils.applyElementMapperZ((Element) t);
    }
}
