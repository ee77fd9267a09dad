/*
 * Shows a chat message that asks for a log, with its time and a button that appears only while the
 * chat's status is 2. A tap on the button is passed to the CardActionListener's onRequestLog. The
 * layout is sized to the message width once when the holder is created and again on every bind.
 */
package app.chat.cards;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.ThemeUtils;

import listeners.CardActionListener;
import app.call.UiUtils;
import utils.RoundedBackgroundHelper;

public class LogViewHolder extends BaseCardHolder {
    private CardActionListener listener;
    private ConstraintLayout logLayout;
    private TextView infoText;
    private TextView button;
    private TextView timeText;
    public LogViewHolder(View itemView, boolean isSender, CardActionListener listener) {
        super(itemView, isSender);
        this.listener = listener;
        logLayout = itemView.findViewById(R.id.siq_msg_log);
        // The layout's width is fixed to the message width once, in the constructor.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) logLayout.getLayoutParams();
        params.width = getMessageWidth();
        logLayout.setLayoutParams(params);

        infoText = itemView.findViewById(R.id.siq_log_info);
        infoText.setTypeface(UiUtils.getRegularTypeface());

        button = itemView.findViewById(R.id.siq_log_button);
        float px = UiUtils.dpToPx(12f);
        // Only the bottom corners are rounded
        float[] radii = new float[]{0, 0, 0, 0, px, px, px, px};
        RoundedBackgroundHelper.applyBackground(button, ThemeUtils.getAttributeColor(button.getContext(),R.attr.siq_chat_log_buttonlayout_background_color), radii);
        button.setTypeface(UiUtils.getMediumTypeface());

        timeText = itemView.findViewById(R.id.siq_log_timetextview);
        timeText.setTypeface(UiUtils.getRegularTypeface());
    }

    @Override
    public void bind(SalesIQChat chat, Message message){
        super.bind(chat, message);
        logLayout.setMaxWidth(getMessageWidth());
        infoText.setText(R.string.livechat_requestlog_info);
        // For a null chat or any other status the button is hidden, because a recycled row may
        // have shown it before.
        if(chat != null && chat.getStatus() == 2){
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a null listener the tap does nothing.
                    if(listener != null){
                        listener.onRequestLog();
                    }
                }
            });
        }else{
            button.setVisibility(View.GONE);
        }
        timeText.setText(message.getFormattedClientTime());
    }
}
