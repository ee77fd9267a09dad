/*
 * Shows attachment options in a RecyclerView, each row with a label and an icon recoloured to the
 * theme's attachment icon colour. Items are appended with addItem and read back by position with
 * getItem. A tap reports the row's adapter position to one registered listener. The listener is
 * wired in at bind time, so it must be set before rows are bound to receive their clicks.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.ArrayList;

import app.call.UiUtils;
import models.AttachmentItem;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {
    private ArrayList<AttachmentItem> items = new ArrayList<>();

    private OnAttachmentClickListener listener;

    /**
     * Appends only; no change notification is sent, so a list already on screen is not told about
     * the new row.
     */
    public void addItem(AttachmentItem item) {
        items.add(item);
    }
    public AttachmentItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(final AttachmentViewHolder holder, int position) {
        final AttachmentItem item = items.get(position);
        holder.label.setText(item.getLabel());
        // The icon drawable is recoloured with the theme attribute colour before it is shown.
        holder.icon.setImageDrawable(LiveChatUtil.changeDrawableColor(holder.itemView.getContext(), item.getIcon(), ThemeUtils.getAttributeColor(holder.itemView.getContext(), R.attr.siq_chat_input_attachment_iconcolor)));
        // The click handler is attached only when a listener exists at bind time; a listener
        // registered later reaches only rows bound after that.
        if(listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time rather than the bound one, so it
                    // stays right after rows move; RecyclerView reports -1 (NO_POSITION) while the
                    // row is being removed.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttachmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_item_attachment_dialog, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    class AttachmentViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.siq_attachment_dialog_image);
            label = itemView.findViewById(R.id.siq_attachment_dialog_text);
            label.setTypeface(UiUtils.getTextTypeface());
        }
    }

    public void setOnItemClickListener(OnAttachmentClickListener listener) {
        this.listener = listener;
    }

    public interface OnAttachmentClickListener {
        public void onItemClick(int index);
    }
}
