/*
 * A Function1 that casts each argument to Element and returns
 * DescriptorUtils.applyElementMapperA's result; it holds no state, so INSTANCE is shared.
 */
package app.bridge;

import elements.Element;
import kotlin.jvm.functions.Function1;

class ElementMapperA implements Function1 {
    public static final ElementMapperA INSTANCE = new ElementMapperA();

    public ElementMapperA() {
    }

    @Override
    public Object invoke(Object t) {
        return DescriptorUtils.applyElementMapperA((Element) t);
    }
}
