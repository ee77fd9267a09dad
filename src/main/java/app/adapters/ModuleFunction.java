/*
 * A shared stateless adapter that casts its argument to ModuleEntry and returns the result of
 * ModuleResolver.resolve.
 */
package app.adapters;

import kotlin.jvm.functions.Function1;
import modules.ModuleEntry;

class ModuleFunction implements Function1 {
    public static final ModuleFunction INSTANCE = new ModuleFunction();
    @Override
    public Object invoke(Object p1) {
        return ModuleResolver.resolve((ModuleEntry) p1);
    }
}
