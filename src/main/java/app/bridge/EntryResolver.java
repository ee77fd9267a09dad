/*
 * A Function1 holding a MemberIndex and a LookupKey; invoke casts its argument to
 * MemberIndex.MemberEntry and returns MemberIndex.applyEntryResolver applied to all three.
 */
package app.bridge;

import kotlin.jvm.functions.Function1;
import lookup.LookupKey;

class EntryResolver implements Function1 {
    private final MemberIndex owner;
    private final LookupKey descriptor;

    public EntryResolver(MemberIndex owner, LookupKey descriptor) {
        this.owner = owner;
        this.descriptor = descriptor;
    }

    @Override
    public Object invoke(Object t) {
        return MemberIndex.applyEntryResolver(this.owner, this.descriptor, (MemberIndex.MemberEntry) t);
    }
}
