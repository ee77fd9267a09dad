/*
 * Renders a chat message card that can show an image and, on the latest message, an email field
 * with a send button. bind lays out the text, image and input, and restores the draft from the
 * adapter's input table under the key "value". The TextWatcher callbacks store every edit in that
 * table and hide the error line. The send button reads the draft back from the table, checks it
 * against the platform email pattern, then submits it and clears the table.
 */
package app.chat.cards;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.Hashtable;
import java.util.List;

import images.ImageLoader;
import listeners.CardActionListener;
import listeners.ChatMessageListener;
import app.call.UiUtils;

/**
 * View holder for one email input card. The draft lives in the adapter rather than in this holder,
 * so it survives this view being rebound.
 */
public class EmailInputCard extends MessageViewHolder implements TextWatcher {
    private ConstraintLayout cardLayout;
    private TextView messageText;
    private ImageView cardImage;
    private TextView flexTimeText;
    private TextView timeText;
    private EditText emailInput;
    private RelativeLayout sendButton;
    private ChatMessageListener submitListener;
    private CardActionListener imageListener;
    private LinearLayout inputParent;
    private MessagesAdapter adapter;
    private TextView errorView;
    /**
     * Looks up each child view once and applies the default typeface. The input gets a rounded
     * background built from transparent and the themed card button color. The listeners are only
     * used from the click handlers that bind sets.
     */
    public EmailInputCard(View itemView, boolean isOperator, ChatMessageListener listener, MessagesAdapter adapter, CardActionListener imageListener) {
        super(itemView, isOperator);
        this.submitListener = listener;
        this.adapter = adapter;
        this.imageListener = imageListener;
        cardLayout = itemView.findViewById(R.id.siq_chat_card_type_input_email);
        cardImage=itemView.findViewById(R.id.siq_chat_card_image);
        messageText=itemView.findViewById(R.id.siq_flex_input_email_card_text);
        messageText.setTypeface(UiUtils.getDefaultTypeface());
        styleMessageText(messageText);
        emailInput=itemView.findViewById(R.id.siq_chat_card_input_email_edittext);
        emailInput.setBackground(ThemeUtils.createRoundedBackground(Color.TRANSPARENT,ThemeUtils.getAttributeColor(emailInput.getContext(), R.attr.siq_chat_card_button_backgroundcolor),UiUtils.dpToPx(4.0f),0,0));
        emailInput.setTypeface(UiUtils.getDefaultTypeface());
        inputParent = itemView.findViewById(R.id.siq_chat_card_input_email_parent);
        sendButton = itemView.findViewById(R.id.siq_chat_card_input_send_button);
        errorView=itemView.findViewById(R.id.siq_chat_card_input_errorview);
        errorView.setTypeface(UiUtils.getDefaultTypeface());
        flexTimeText=itemView.findViewById(R.id.siq_flex_input_email_timetextview);
        flexTimeText.setTypeface(UiUtils.getDefaultTypeface());
        timeText = itemView.findViewById(R.id.siq_input_email_timetextview);
        timeText.setTypeface(UiUtils.getDefaultTypeface());
    }

    /**
     * When shown, the text is the input card's first error if that list is non-empty, else the
     * default email error string. If the meta has no input card, the line becomes visible but
     * keeps whatever text it held before.
     */
    private void showEmailError(boolean show, Message.Meta meta){
        if(show){
            errorView.setVisibility(View.VISIBLE);
            if(meta.getInputCard()!=null){
                List<String> error=meta.getInputCard().getError();
                if(error!=null && error.size()>0){
                    errorView.setText(error.get(0));
                }
                else{
                    errorView.setText(R.string.livechat_messages_prechatform_traditional_email_error);
                }
            }
        }
        else{
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(SalesIQChat chat, final Message message) {
        super.bind(chat,message);
        // fullWidth starts true and is cleared when an image or the input is shown. It chooses
        // between message width and card width below, and is passed to bindTimeLayout.
        boolean fullWidth=true;
        applyBackgroundColor(cardLayout,R.attr.siq_chat_message_backgroundcolor_operator);
        MessagesAdapter.setMessageText(messageText,message.getMessage(),isOperator);
        if(message.getMeta()!=null && message.getMeta().getDisplayCard()!=null && message.getMeta().getDisplayCard().getImage()!=null){
            fullWidth=false;
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(cardImage,message.getMeta().getDisplayCard().getImage(),12f);
        }
        else{cardImage.setVisibility(View.GONE);}
        // The listener is set even when the image is hidden, because a GONE view receives no
        // clicks.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageListener.onImageClick(message);
            }
        });
        // the input is only offered on the last message while the chat is in status 2, 6 or 5
        if(message.isLastMessage() && (chat.getStatus()==2 || chat.getStatus()==6 || chat.getStatus()==5) && message.getMeta()!=null && message.getMeta().getInputCard()!=null){
            fullWidth=false;
            inputParent.setVisibility(View.VISIBLE);
            emailInput.setHint(message.getMeta().getInputCard().getPlaceholder());
            // A non-empty draft already held by the adapter wins over the card's preset value, so
            // text typed before a rebind is kept. A preset that is used is also copied into the
            // adapter, so the send button can read it without any typing.
            Hashtable<String,String> data=adapter.getInputData();
            String email=data!=null?data.get("value"):null;
            if(email!=null && email.length()>0){
                emailInput.setText(email);
                // Places the cursor at the end of the restored text.
                emailInput.setSelection(emailInput.getText().toString().length());
            }
            else if(message.getMeta().getInputCard().getValue()!=null){
                data=new Hashtable<>();
                data.put("value",message.getMeta().getInputCard().getValue());
                adapter.setInputData(data);
                emailInput.setText(message.getMeta().getInputCard().getValue());
                emailInput.setSelection(emailInput.getText().toString().length());
            }
            else{emailInput.setText(null);}
            String v=emailInput.getText().toString().trim();
            if(v.length()>0 && !android.util.Patterns.EMAIL_ADDRESS.matcher(v).matches()){
                showEmailError(true,message.getMeta());
            }
            else{
                showEmailError(false,message.getMeta());
            }
            applyRoundedBackground(sendButton, UiUtils.dpToPx(3.0f), R.attr.colorAccent);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String email = null;
                    Hashtable<String,String> data=adapter.getInputData();
                    email = data != null ? data.get("value") : null;
                    if(email!=null && email.trim().length()>0 && android.util.Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
                        email = email.trim();
                        submitListener.onMessageAction(email, Message.Type.WidgetInputEmail, email, null);
                        adapter.setInputData(null);
                    }
                    else{
                        showEmailError(true,message.getMeta());
                    }
                }
            });
        }
        else{
            inputParent.setVisibility(View.GONE);
        }
        // The message text gets 28dp less than its card's maximum. At a density of 3 that is 84px,
        // so a 600px width leaves 516px for the text.
        if (fullWidth) {
            cardLayout.setMaxWidth(getMessageWidth());
            messageText.setMaxWidth(getMessageWidth() - UiUtils.dpToPx(28.0f));
        } else {
            cardLayout.setMaxWidth(getCardWidth());
            messageText.setMaxWidth(getCardWidth() - UiUtils.dpToPx(28.0f));
        }
        // Time views are bound last, once fullWidth is final.
        bindTimeLayout(message, fullWidth, cardLayout, flexTimeText, timeText, true);
    }

    /**
     * These let the owner control when edits are written to the adapter. Adding the watcher twice
     * without removing it registers it twice, and each keystroke then writes the table twice.
     */
    public void detachWatcher(){
        emailInput.removeTextChangedListener(this);
    }
    public void attachWatcher(){
        emailInput.addTextChangedListener(this);
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change replaces the adapter's input data with a fresh one-entry table holding the
        // full current text, so the latest edit always wins and any other keys are dropped.
        Hashtable<String,String> data=new Hashtable<>();
        data.put("value",s.toString());
        adapter.setInputData(data);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the error; it reappears only through bind or a failed send.
        errorView.setVisibility(View.GONE);
    }
}
