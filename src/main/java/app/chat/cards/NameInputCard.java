/*
 * Renders a chat message card that can show an image and, on the latest message, a name field with
 * a send button. bind restores the draft from the adapter's input table under "value", focuses the
 * field, opens the keyboard and wires the send button. The TextWatcher callbacks store every edit
 * in that table and hide the error line. Sending needs only non-blank text: the text is trimmed,
 * submitted as a name input, and the table is cleared.
 */
package app.chat.cards;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.Hashtable;
import java.util.List;

import images.ImageLoader;
import listeners.CardActionListener;
import listeners.ChatMessageListener;
import app.call.UiUtils;

/**
 * View holder for one name input card. Its draft is kept in the adapter so that it outlives
 * rebinding of this view.
 */
public class NameInputCard extends MessageViewHolder implements TextWatcher {
    private ConstraintLayout cardLayout;
    private TextView messageText;
    private ImageView cardImage;
    private TextView flexTimeText;
    private TextView timeText;
    private EditText nameInput;
    private RelativeLayout sendButton;
    private ChatMessageListener submitListener;
    private CardActionListener imageListener;
    private LinearLayout inputParent;
    private MessagesAdapter adapter;
    private TextView errorView;
    private ImageView sendIcon;
    /**
     * The card's layout width is fixed once here to the message width, and bind does not resize
     * it. Each child view is looked up once, and the send icon is tinted with the themed send
     * button icon color.
     */
    public NameInputCard(View itemView, boolean isOperator, ChatMessageListener listener, MessagesAdapter adapter, CardActionListener imageListener) {
        super(itemView, isOperator);
        this.submitListener = listener;
        this.adapter = adapter;
        this.imageListener = imageListener;
        cardLayout = itemView.findViewById(R.id.siq_chat_card_type_input_name);
        ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) cardLayout.getLayoutParams();
        clp.width=getMessageWidth();
        cardLayout.setLayoutParams(clp);
        cardImage=itemView.findViewById(R.id.siq_chat_card_image);
        messageText=itemView.findViewById(R.id.siq_input_name_card_text);
        messageText.setTypeface(UiUtils.getDefaultTypeface());
        styleMessageText(messageText);
        nameInput=itemView.findViewById(R.id.siq_chat_card_input_name_edittext);
        nameInput.setBackground(ThemeUtils.createRoundedBackground(Color.TRANSPARENT,ThemeUtils.getAttributeColor(nameInput.getContext(), R.attr.siq_chat_card_button_backgroundcolor),UiUtils.dpToPx(4.0f),0,0));
        nameInput.setTypeface(UiUtils.getDefaultTypeface());
        inputParent = itemView.findViewById(R.id.siq_chat_card_input_name_parent);
        sendButton = itemView.findViewById(R.id.siq_chat_card_input_send_button);
        sendIcon=itemView.findViewById(R.id.siq_chat_card_input_send_button_icon);
        sendIcon.setColorFilter(ThemeUtils.getAttributeColor(sendIcon.getContext(), R.attr.siq_chat_message_inputcard_sendbutton_iconcolor));
        errorView=itemView.findViewById(R.id.siq_chat_card_input_errorview);
        errorView.setTypeface(UiUtils.getDefaultTypeface());
        flexTimeText=itemView.findViewById(R.id.siq_flex_input_name_timetextview);
        flexTimeText.setTypeface(UiUtils.getDefaultTypeface());
        timeText = itemView.findViewById(R.id.siq_input_name_timetextview);
        timeText.setTypeface(UiUtils.getDefaultTypeface());
    }

    @Override
    public void bind(SalesIQChat chat, final Message message) {
        super.bind(chat,message);
        // fullWidth is cleared when an image or the input is shown, and here it only feeds
        // bindTimeLayout.
        boolean fullWidth=true;
        MessagesAdapter.setMessageText(messageText,message.getMessage(),isOperator);
        if(message.getMeta()!=null && message.getMeta().getDisplayCard()!=null && message.getMeta().getDisplayCard().getImage()!=null){
            fullWidth=false;
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(cardImage,message.getMeta().getDisplayCard().getImage(),12f);
        }
        else{cardImage.setVisibility(View.GONE);}
        // Set regardless of image visibility; a GONE image gets no clicks.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageListener.onImageClick(message);
            }
        });
        // the input is only offered on the last message while the chat is in status 2, 6 or 5
        if(message.isLastMessage() && (chat.getStatus()== 2 || chat.getStatus()==6 || chat.getStatus()==5) && message.getMeta()!=null && message.getMeta().getInputCard()!=null){
            fullWidth=false;
            inputParent.setVisibility(View.VISIBLE);
            nameInput.setHint(message.getMeta().getInputCard().getPlaceholder());
            // The error line is reset on every bind of the active card before the text is
            // restored, so an error from an earlier binding does not carry over.
            errorView.setVisibility(View.GONE);
            // A non-empty adapter draft wins over the card's preset value. When the preset is
            // used, it is also stored in the adapter so that sending works without any typing.
            Hashtable<String,String> data=adapter.getInputData();
            String username=data!=null?data.get("value"):null;
            if(username!=null && username.length()>0){
                nameInput.setText(username);
                nameInput.setSelection(nameInput.getText().toString().length());
            }
            else if(message.getMeta().getInputCard().getValue()!=null){
                data=new Hashtable<>();
                data.put("value",message.getMeta().getInputCard().getValue());
                adapter.setInputData(data);
                nameInput.setText(message.getMeta().getInputCard().getValue());
                nameInput.setSelection(nameInput.getText().toString().length());
            }
            else{nameInput.setText(null);}
            // Focus and the keyboard are requested in a posted Runnable, which runs from the main
            // thread's queue after bind returns and the view is in place. This happens on every
            // bind of the active card.
            nameInput.post(new Runnable() {
                @Override
                public void run() {
                    nameInput.requestFocus();
                    LiveChatUtil.showKeyboard(nameInput);
                }
            });
            applyRoundedBackground(sendButton,UiUtils.dpToPx(3.0f), R.attr.colorAccent);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The draft comes from the adapter, so this relies on the watcher having
                    // recorded the typing. Only blank text is refused: " abc " is sent as "abc",
                    // while "   " shows the card's first error or the default name error.
                    // getMeta() is non-null here because the enclosing branch required it.
                    String name = null;
                    Hashtable<String,String> data=adapter.getInputData();
                    name = data != null ? data.get("value") : null;
                    if(name!=null && name.trim().length()>0) {
                        name = name.trim();
                        submitListener.onMessageAction(name, Message.Type.WidgetInputName, name, null);
                        adapter.setInputData(null);
                    }
                    else{
                        errorView.setVisibility(View.VISIBLE);
                        List<String> error=message.getMeta().getInputCard().getError();
                        if(error!=null && error.size()>0){
                            errorView.setText(String.valueOf(error.get(0)));
                        }
                        else{
                            errorView.setText(R.string.livechat_messages_prechatform_traditional_name_error);
                        }
                    }

                }
            });
        }
        else{
            inputParent.setVisibility(View.GONE);
        }
        bindTimeLayout(message, fullWidth, cardLayout, flexTimeText, timeText, true);
    }


    /**
     * These control when edits reach the adapter. Adding the watcher twice without removing it
     * makes each keystroke write the table twice.
     */
    public void detachWatcher(){
        nameInput.removeTextChangedListener(this);
    }
    public void attachWatcher(){
        nameInput.addTextChangedListener(this);
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every change replaces the adapter's input data with a new one-entry table holding
            // the whole current text, so the latest edit wins.
            Hashtable<String,String> data=new Hashtable<>();
            data.put("value",s.toString());
            adapter.setInputData(data);

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the error; it returns only on a failed send.
        errorView.setVisibility(View.GONE);
    }
}
