package app.adapters;

import functions.LazyInitializer;

class SuppliedFunction implements LazyInitializer {

    private final Owner owner;

    public SuppliedFunction(Owner owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        // Recomputes on every invoke; nothing here caches the value.
        return Owner.compute(this.owner);
    }
}
