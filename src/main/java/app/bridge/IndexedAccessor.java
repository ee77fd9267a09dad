/*
 * A Function1 over a HandlerSet and a Handler2 array; invoke unboxes its Number argument with
 * intValue, so null or non-numbers throw, then calls MemberIndex.applyIndexedAccessor.
 */
package app.bridge;

import kotlin.jvm.functions.Function1;

class IndexedAccessor implements Function1 {
    private final HandlerSet source;
    private final Handler2[] handlers;

    public IndexedAccessor(HandlerSet source, Handler2[] handlers) {
        this.source = source;
        this.handlers = handlers;
    }

    @Override
    public Object invoke(Object t) {
        return MemberIndex.applyIndexedAccessor(this.source, this.handlers, ((Number) t).intValue());
    }
}
