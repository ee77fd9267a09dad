/*
 * Binds a MemberIndex and one MemberEntry into a Function1 whose invoke passes both, with its
 * argument left uncast, to MemberIndex.applyDescriptorMatcher.
 */
package app.bridge;

import kotlin.jvm.functions.Function1;

class DescriptorMatcher implements Function1 {
    private final MemberIndex owner;
    private final MemberIndex.MemberEntry entry;

    public DescriptorMatcher(MemberIndex owner, MemberIndex.MemberEntry entry) {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public Object invoke(Object t) {
        return MemberIndex.applyDescriptorMatcher(this.owner, this.entry, t);
    }
}
