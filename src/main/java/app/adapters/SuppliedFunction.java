/*
 * A no-argument function that returns Owner.compute applied to the Owner captured at construction.
 */
package app.adapters;

import kotlin.jvm.functions.Function0;

class SuppliedFunction implements Function0 {

    private final Owner owner;

    public SuppliedFunction(Owner owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        return Owner.compute(this.owner);
    }
}
