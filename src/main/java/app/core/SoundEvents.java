/*
 * Static hooks for register, call, push-to-talk and chat state changes; every body is empty, so
 * calling them changes nothing.
 */
package app.core;

import com.pelberen.sdk.models.PttState;
import com.pelberen.sdk.models.chat.ChatConversationMessageState;
import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.RegisterState;

public class SoundEvents {
    public static void onRegisterStateChanged(RegisterState currentRegisterState) {
    }

    public static void onCallChanged(Call playbackCall) {
    }

    public static void onPttStateChanged(Call pttCall, PttState pttState) {
    }

    public static void onChatStateChanged(boolean readyToChat, ChatConversationMessageState state) {
    }
}
