/*
 * Binds a list of chats to conversation rows in a RecyclerView. Each view holder gets the listener
 * that was passed to the constructor. The list is kept by reference; setChats swaps in another
 * list and triggers a full rebind.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.cards.ConversationViewHolder;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.ui.fragments.ConversationFragment;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationViewHolder> {

    private List<SalesIQChat> chats;
    private ConversationFragment.ConversationListener listener;

    public ConversationAdapter(ArrayList<SalesIQChat> conversations, ConversationFragment.ConversationListener listener) {
        this.chats = conversations;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {
        SalesIQChat stub = chats.get(position);
        // The holder's bind fills in the row content.
        holder.bind(stub);
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder shares the single listener given at construction.
        return new ConversationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_item_conversation, parent, false), listener);
    }

    public void setChats(List<SalesIQChat> chats) {
        this.chats = chats;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list, from either the constructor or setChats, shows as empty.
        return chats != null ? chats.size() : 0;
    }
}
