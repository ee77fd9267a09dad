/*
 * Lists place suggestions under a header that appears only on the first row, each with a title,
 * address and icon. When a positive maximum distance is set, each place's straight-line distance
 * from the user's location is measured. Places beyond the limit are drawn in disabled colours and
 * lose their click handler. The rest use normal colours and report taps to the listener. The list,
 * the user location and the limit can each be replaced later, and each change triggers a full
 * rebind.
 */
package app.ui.adapters;

import android.graphics.PorterDuff;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.ArrayList;

import app.call.UiUtils;
import models.LocationItem;

public class LocationSuggestionAdapter extends RecyclerView.Adapter<LocationSuggestionAdapter.LocationViewHolder> {
    private ArrayList<LocationItem> items;
    private OnLocationClickListener listener;
    /**
     * May be null, in which case distances are not measured against a real position.
     */
    private LatLng userLocation;
    /**
     * Distance limit in metres; null, zero or negative turns the limit off.
     */
    private Double maxDistance;

    public LocationSuggestionAdapter(ArrayList<LocationItem> items, LatLng userLocation, Double maxDistance) {
        this.items = items;
        this.userLocation = userLocation;
        this.maxDistance = maxDistance;
    }

    @Override
    public void onBindViewHolder(final LocationViewHolder holder, int position) {
        final LocationItem item = items.get(position);
        // The header shows only above the first row; every other row hides it with GONE so it
        // takes no space.
        if (position == 0) {
            holder.header.setVisibility(View.VISIBLE);
        } else {
            holder.header.setVisibility(View.GONE);
        }
        // Picks the first non-empty of title, secondary title, tertiary title and fallback title,
        // in that order.
        if (item.getTitle() != null && item.getTitle().length() > 0) {
            holder.title.setText(item.getTitle());
        } else if (item.getSecondaryTitle() != null && item.getSecondaryTitle().length() > 0) {
            holder.title.setText(item.getSecondaryTitle());
        } else if (item.getTertiaryTitle() != null && item.getTertiaryTitle().length() > 0) {
            holder.title.setText(item.getTertiaryTitle());
        } else if (item.getFallbackTitle() != null && item.getFallbackTitle().length() > 0) {
            holder.title.setText(item.getFallbackTitle());
        }
        String address = item.getAddress();
        holder.address.setText(address);

        // The provider strings only label the two Location objects; only their coordinates are
        // used.
        Location l1 = new Location("point A");
        Location l2 = new Location("point B");
        // With no user location, both points keep the default coordinates of a new Location, so
        // the distance is 0 and every row stays enabled.
        if (userLocation != null) {
            l1.setLatitude(userLocation.latitude);
            l1.setLongitude(userLocation.longitude);
            // Place coordinates arrive as strings; a null value or one that is not a number throws
            // while parsing.
            l2.setLatitude(Double.parseDouble(item.getLatitude()));
            l2.setLongitude(Double.parseDouble(item.getLongitude()));
        }
        // Both sides compared in kilometres; maxDistance is given in metres
        float distance = l1.distanceTo(l2) / 1000;
        // Both sides are in kilometres. With maxDistance 5000 and a place 7.2 km away, 7.2 > 5.0,
        // so the row is disabled; at 4.8 km it stays enabled.
        if (maxDistance != null && maxDistance > 0 && distance > maxDistance / 1000) {
            // Clears any handler left by an enabled place that this recycled row showed before, so
            // the disabled row ignores taps.
            holder.placeLayout.setOnClickListener(null);
            holder.title.setTextColor(ThemeUtils.getAttributeColor(holder.title.getContext(), R.attr.siq_chat_location_title_disabled_textcolor));
            holder.address.setTextColor(ThemeUtils.getAttributeColor(holder.address.getContext(), R.attr.siq_chat_location_subtitle_disabled_textcolor));
            holder.icon.setColorFilter(ThemeUtils.getAttributeColor(holder.icon.getContext(), R.attr.siq_chat_location_disabled_iconcolor));
        } else {
            holder.title.setTextColor(ThemeUtils.getAttributeColor(holder.title.getContext(), R.attr.siq_chat_location_title_textcolor));
            holder.address.setTextColor(ThemeUtils.getAttributeColor(holder.address.getContext(), R.attr.siq_chat_location_subtitle_textcolor));
            holder.icon.setColorFilter(ThemeUtils.getAttributeColor(holder.icon.getContext(), R.attr.siq_chat_location_iconcolor));
            // The listener is read at tap time, so one set after binding still receives clicks.
            holder.placeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLocationClick(item);
                    }
                }
            });
        }
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_item_location_suggestion, parent, false));
    }

    public void setOnLocationClickListener(OnLocationClickListener listener) {
        this.listener = listener;
    }

    public void setLocations(ArrayList<LocationItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class LocationViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout header;
        private TextView headerText;
        private LinearLayout placeLayout;
        private RelativeLayout iconLayout;
        private ImageView icon;
        private TextView title;
        private TextView address;

        public LocationViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.siq_location_sug_header);
            headerText = itemView.findViewById(R.id.siq_location_sug_header_text);
            headerText.setTypeface(UiUtils.getTitleTypeface());
            placeLayout = itemView.findViewById(R.id.siq_location_sug_place_layout);
            icon = itemView.findViewById(R.id.siq_location_sug_image);

            iconLayout = itemView.findViewById(R.id.siq_location_sug_image_layout);
            // Tints the icon's background drawable with the theme colour using SRC_ATOP, once per
            // holder.
            iconLayout.getBackground().setColorFilter(ThemeUtils.getAttributeColor(iconLayout.getContext(), R.attr.siq_chat_location_icon_backgroundcolor), PorterDuff.Mode.SRC_ATOP);

            title = itemView.findViewById(R.id.siq_location_sug_place_title);
            title.setTypeface(UiUtils.getTextTypeface());
            address = itemView.findViewById(R.id.siq_location_sug_place_address);
            address.setTypeface(UiUtils.getTextTypeface());
        }
    }

    /**
     * Changing the location rebinds every row, because each row's enabled state depends on it.
     */
    public void setUserLocation(LatLng location) {
        this.userLocation = location;
        notifyDataSetChanged();
    }

    /**
     * Takes a primitive, so the limit can't be set back to null here; passing zero or a negative
     * value turns it off instead.
     */
    public void setMaxDistance(double distance) {
        this.maxDistance = distance;
        notifyDataSetChanged();
    }

    public interface OnLocationClickListener {
        public void onLocationClick(LocationItem item);
    }
}
