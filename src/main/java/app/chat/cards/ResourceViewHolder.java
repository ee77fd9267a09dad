/*
 * Renders a shared knowledge-base article card showing its type, title, author name and avatar,
 * and time. The constructor sizes the outer layout and applies theme colours and fonts to each
 * view. bind fills the views from the message metadata when a resource type is present, and makes
 * a tap on the card open the article by its resource id, showing a toast when opening fails. The
 * avatar first shows a default image chosen by the theme, which also serves as placeholder and as
 * the image kept when loading fails.
 */
package app.chat.cards;

import android.graphics.PorterDuff;
import android.widget.Toast;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.knowledgebase.ui.listeners.OpenResourceListener;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.MobilistenUtil;
import com.zoho.livechat.android.utils.ThemeUtils;
import com.zoho.salesiqembed.ZohoSalesIQ;

import androidx.core.content.ContextCompat;
import images.ImageLoader;
import app.call.UiUtils;

import listeners.CardActionListener;
import listeners.ChatMessageListener;

public class ResourceViewHolder extends BaseCardHolder implements View.OnClickListener {

    private LinearLayout parentLayout, contentLayout;
    private TextView creatorNameView, typeView, titleView, timeView;
    private ImageView creatorIcon;

    public ResourceViewHolder(View itemView, boolean isNormal, final ChatMessageListener listener, CardActionListener cardListener) {
        super(itemView, isNormal);
        super.setMessageListener(listener);

        parentLayout = itemView.findViewById(R.id.resourceview_parent);
        // The cast expects a ConstraintLayout parent; width is fixed to the card width while
        // height follows the content.
        ViewGroup.MarginLayoutParams parentParams = (ConstraintLayout.LayoutParams) parentLayout.getLayoutParams();
        parentParams.width = getCardWidth();
        parentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentLayout.setLayoutParams(parentParams);

        contentLayout = itemView.findViewById(R.id.resourceview_layout);
        // Gives the content area a rounded background of radius 12dp in the theme's background
        // colour.
        contentLayout.setBackground(ThemeUtils.createRoundedBackground(0, ThemeUtils.getAttributeColor(contentLayout.getContext(), R.attr.siq_backgroundcolor), UiUtils.dpToPx(12.0F), 0, -1));

        typeView = itemView.findViewById(R.id.resource_type);
        typeView.setTextColor(ThemeUtils.getAttributeColor(typeView.getContext(), R.attr.colorAccent));
        typeView.setTypeface(UiUtils.getBoldTypeface());

        titleView = itemView.findViewById(R.id.resource_title);
        titleView.setTextColor(ThemeUtils.getAttributeColor(titleView.getContext(), android.R.attr.textColorPrimary));
        titleView.setTypeface(UiUtils.getBoldTypeface());

        creatorIcon = itemView.findViewById(R.id.creator_profile_icon);

        creatorNameView = itemView.findViewById(R.id.creator_name);
        creatorNameView.setTextColor(ThemeUtils.getAttributeColor(creatorNameView.getContext(), android.R.attr.textColorSecondary));
        creatorNameView.setTypeface(UiUtils.getRegularTypeface());

        timeView = itemView.findViewById(R.id.siq_resource_sharing_timetextview);
        timeView.setTextColor(ThemeUtils.getAttributeColor(timeView.getContext(), R.attr.siq_chat_message_time_textcolor_operator));
        timeView.setTypeface(UiUtils.getRegularTypeface());
    }

    public void onClick(View v) {

    }

    @Override
    public void bind(SalesIQChat chat, Message message) {
        super.bind(chat, message);
        // The views are filled only when metadata with a resource type exists.
        if (message.getMeta() != null && message.getMeta().getResourceType() != null) {

            // The last modifier takes precedence over the creator
            if (message.getMeta().getLastModifier() != null) {
                Message.User lastModifier = message.getMeta().getLastModifier();
                creatorNameView.setText(lastModifier.getName());
                // The user id, turned into a string, is what loadCreatorIcon turns into the avatar
                // image URL.
                loadCreatorIcon(LiveChatUtil.getString(lastModifier.getId()));
            } else if (message.getMeta().getCreator() != null) {
                Message.User creator = message.getMeta().getCreator();
                creatorNameView.setText(creator.getName());
                loadCreatorIcon(LiveChatUtil.getString(creator.getId()));
            }


            String resourseType = message.getMeta().getResourceType();

            // Only the type "article", in any letter case, sets the type label; the comparison is
            // null-guarded though the outer check already ensures a value.
            if (resourseType != null && resourseType.equalsIgnoreCase("article")) {
                typeView.setText(typeView.getContext().getResources().getString(R.string.livechat_common_article));
            }

            titleView.setText(message.getMeta().getResourceTitle());
            // The time shown is the message's client time in its formatted form.
            String timeString = message.getFormattedClientTime();
            timeView.setText(timeString);
        }

        // The click listener is set even without metadata; openResource does its own null checks.
        parentLayout.setOnClickListener(v -> openResource(message, v));
    }

    private void openResource(Message message, View v){
        if (message.getMeta() != null && message.getMeta().getResourceId() != null) {
            // Opens the resource as an article whatever its resource type, using the id from the
            // metadata.
            ZohoSalesIQ.KnowledgeBase.open(ZohoSalesIQ.ResourceType.Articles, message.getMeta().getResourceId(), new OpenResourceListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(int code, String message) {
                    // Every failure code leads to the same short toast saying the article was
                    // deleted or disabled.
                    MobilistenUtil.showToast(itemView.getContext().getString(R.string.mobilisten_article_has_been_deleted_or_disabled), Toast.LENGTH_SHORT);
                }
            });
        }
    }


    private void loadCreatorIcon(String iconUrl) {
        // Tints the avatar's background drawable with the theme background colour, keeping its
        // shape through SRC_ATOP.
        creatorIcon.getBackground().setColorFilter(ThemeUtils.getAttributeColor(creatorIcon.getContext(), R.attr.siq_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        // The dark default avatar is used only when the theme name equals "DARK" ignoring case;
        // any other name picks the light one.
        Drawable myDrawable = "DARK".equalsIgnoreCase(ThemeUtils.getThemeName(creatorIcon.getContext())) ? ContextCompat.getDrawable(creatorIcon.getContext(), R.drawable.salesiq_operator_default_dark) : ContextCompat.getDrawable(creatorIcon.getContext(), R.drawable.salesiq_operator_default_light);
        creatorIcon.setImageDrawable(myDrawable);
        // With a null id no download starts and the default avatar stays.
        if (iconUrl != null) {
            String imageUrl = UrlUtil.getImageUrl(iconUrl, false);
            ImageLoader.loadImage(creatorIcon, imageUrl, null, true, true, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> imageTarget, boolean isFirstResource) {
                    // Fall back to the default placeholder
                    creatorIcon.setImageDrawable(myDrawable);
                    // Returning true tells Glide the failure is handled, so it does not apply its
                    // own error handling to the target; the default avatar was set just above.
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> imageTarget, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide place the loaded drawable into the view as usual.
                    return false;
                }
            }, myDrawable, iconUrl);
        }
    }

}
