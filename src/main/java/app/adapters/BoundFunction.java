/*
 * Adapts a one-argument function call to LiveChatState.process, passing the stored state and the
 * argument cast to ChatMessage.
 */
package app.adapters;

import chat.ChatMessage;
import kotlin.jvm.functions.Function1;

class BoundFunction implements Function1 {

    private final LiveChatState target;

    public BoundFunction(LiveChatState target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object p1) {
        return LiveChatState.process(this.target,
                (ChatMessage) p1);
    }
}
