/*
 * A shared no-argument callable whose invoke returns what DefaultValues.createDefault produces.
 */
package app.typeinfo;

import kotlin.jvm.functions.Function0;

class DefaultValueSupplier implements LazyInitializer {
    public static final DefaultValueSupplier INSTANCE = new DefaultValueSupplier();

    @Override
    public Object invoke() {
        return DefaultValues.createDefault();
    }

    public DefaultValueSupplier() {}
}
