/*
 * Adapts package lookup to fn.Condition: invoke casts its argument to QualifiedName and returns
 * PackageFragmentProvider.findPackage for the stored provider.
 */
package deserialization;

import names.QualifiedName;

class CallbackMapper implements fn.Condition {
    private final PackageFragmentProvider owner;

    public CallbackMapper(final PackageFragmentProvider owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke(final Object name) {
        return PackageFragmentProvider.findPackage(this.owner, (QualifiedName) name);
    }
}
