package app.bridge;

import elements.Element;
import functions.Condition;

class ElementMapperA implements Condition {
    public static final ElementMapperA INSTANCE = new ElementMapperA();

    public ElementMapperA() {
    }

    @Override
    public Object invoke(Object t) {
        // Non-Element arguments throw ClassCastException; null reaches the mapper unchanged.
        return DescriptorUtils.applyElementMapperA((Element) t);
    }
}
