package app.adapters;

import functions.Condition;
import modules.ModuleEntry;

class ModuleFunction implements Condition {
    public static final ModuleFunction INSTANCE = new ModuleFunction();
    @Override
    public Object invoke(Object p1) {
        // Any argument other than a ModuleEntry fails here with a ClassCastException.
        return ModuleResolver.resolve((ModuleEntry) p1);
    }
}
