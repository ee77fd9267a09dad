/*
 * Shows bookable time slots grouped by day. Each day row holds a nested four-column grid of that
 * day's formatted times. The outer adapter stores at most one selected slot across all days, as
 * the day's date, a space, then the formatted time. Tapping a slot selects it, tapping it again
 * clears it, and each tap rebinds every day so only the chosen slot is highlighted.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.ArrayList;

import app.call.UiUtils;
import timeutils.TimeFormatter;
import models.TimeSlotDay;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.TimeSlotDayViewHolder> {

    private ArrayList<TimeSlotDay> days;
    /**
     * Empty means nothing is selected. Matching is by exact string, so bind and click must build
     * the key the same way.
     */
    private String selectedSlot = "";

    /**
     * Raw list type; elements are read back as TimeSlotDay, so an element of any other type fails
     * at bind.
     */
    public TimeSlotAdapter(ArrayList days) {
        this.days = days;
    }

    public String getSelectedSlot() {
        return selectedSlot;
    }

    @Override
    public void onBindViewHolder(TimeSlotDayViewHolder holder, int position) {
        TimeSlotDay stub = days.get(position);
        holder.title.setText(stub.getDate());
        // Creates a new inner adapter on every bind, so rebinding a day rebuilds its grid from the
        // current selection.
        TimeSlotRowAdapter adapter = new TimeSlotRowAdapter(stub.getDate(), stub.getTimes());
        holder.slotList.setLayoutManager(holder.layoutManager);
        holder.slotList.setAdapter(adapter);
    }

    @Override
    public TimeSlotDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TimeSlotDayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_item_timeslot, parent, false));
    }

    @Override
    public int getItemCount() {
        return days == null ? 0 : days.size();
    }

    class TimeSlotDayViewHolder extends RecyclerView.ViewHolder {
        RecyclerView slotList;
        GridLayoutManager layoutManager;
        TextView title;

        TimeSlotDayViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.siq_timeslot_title);
            title.setTypeface(UiUtils.getTitleTypeface());
            slotList = itemView.findViewById(R.id.siq_timeslot_slot_layout);
            // Each day lays out its slots four per grid row.
            layoutManager = new GridLayoutManager(itemView.getContext(), 4);
        }
    }

    class TimeSlotRowAdapter extends RecyclerView.Adapter<TimeSlotRowAdapter.TimeSlotViewHolder> {
        String date;
        JsonArray times;

        TimeSlotRowAdapter(String date, JsonArray times) {
            this.date = date;
            this.times = times;
        }

        @Override
        public void onBindViewHolder(final TimeSlotViewHolder holder, int position) {
            // The formatted time is also part of the selection key.
            String time = TimeFormatter.format(times.get(position));
            holder.slotText.setText(time);
            // Highlights only the slot whose key matches. If 10:00 is selected on one date, the
            // 10:00 slot on another date stays plain because its key carries a different date.
            if (selectedSlot.equals(date + " " + time)) {
                ViewCompat.setBackground(holder.parent, selectedBackground(holder.itemView.getContext()));
                holder.slotText.setTextColor(Color.WHITE);
            } else {
                ViewCompat.setBackground(holder.parent, unselectedBackground(holder.parent.getContext()));
            }
            holder.slotView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the selected slot clears the selection; tapping any other slot
                    // replaces it, so only one slot is held across all days.
                    if (selectedSlot.equals(date + " " + time)) {
                        selectedSlot = "";
                        ViewCompat.setBackground(holder.parent, unselectedBackground(holder.parent.getContext()));
                    } else {
                        selectedSlot = date + " " + time;
                        ViewCompat.setBackground(holder.parent, selectedBackground(holder.itemView.getContext()));
                        holder.slotText.setTextColor(Color.WHITE);
                    }
                    // Rebind every day so a selection in another day is cleared
                    TimeSlotAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null times array gives an empty grid.
            return times == null ? 0 : times.size();
        }

        @Override
        public TimeSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TimeSlotViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_item_timeslot_times, parent, false));
        }

        /**
         * Builds a filled rounded rectangle in the theme accent colour with a 4dp corner radius.
         */
        private GradientDrawable selectedBackground(Context context) {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(UiUtils.dpToPx(4));
            background.setColor(ThemeUtils.getAttributeColor(context, R.attr.colorAccent));
            return background;
        }

        /**
         * Builds an unfilled rounded rectangle with a 1px grey outline and the same 4dp corners as
         * the selected style.
         */
        private GradientDrawable unselectedBackground(Context context) {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(UiUtils.dpToPx(4));
            background.setStroke(1, Color.parseColor("#545454"));
            return background;
        }

        class TimeSlotViewHolder extends RecyclerView.ViewHolder {
            LinearLayout parent;
            RelativeLayout slotView;
            TextView slotText;

            TimeSlotViewHolder(View itemView) {
                super(itemView);
                parent = itemView.findViewById(R.id.siq_timeslot_parent);
                slotView = itemView.findViewById(R.id.siq_timeslot_view);
                slotText = itemView.findViewById(R.id.siq_timeslot_text);
                slotText.setTypeface(UiUtils.getTextTypeface());
            }
        }
    }
}
