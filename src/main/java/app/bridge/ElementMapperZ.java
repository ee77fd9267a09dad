package app.bridge;

import elements.Element;
import functions.Condition;

class ElementMapperZ implements Condition {
    public static final ElementMapperZ INSTANCE = new ElementMapperZ();

    public ElementMapperZ() {
    }

    @Override
    public Object invoke(Object t) {
        // Non-Element arguments throw ClassCastException; null reaches the mapper unchanged.
        return DescriptorUtils.applyElementMapperZ((Element) t);
    }
}
