/*
 * Shows three dots that pulse in a staggered wave. The constructor gives all three dots one shared
 * circle drawable, and for theme type 1 it capitalises the first letter of the typing text. bind
 * builds a new animator set and starts it, and a listener restarts the set after each run until it
 * is cancelled. stopAnimation cancels the set and resets the dot scales; it needs bind to have run
 * first, since typingAnimator is null until then.
 */
package app.chat.cards;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.ThemeUtils;

public class TypingIndicatorHolder extends BaseCardHolder {

    private View circle1, circle2, circle3;
    private AnimatorSet typingAnimator;
    private TextView typingText;

    public TypingIndicatorHolder(@NonNull View itemView, boolean isOperator) {
        super(itemView, isOperator);
        circle1 = itemView.findViewById(R.id.siq_typing_circle1);
        circle2 = itemView.findViewById(R.id.siq_typing_circle2);
        circle3 = itemView.findViewById(R.id.siq_typing_circle3);

        // One drawable instance is shared by all three dots, so any change to it shows on every
        // dot.
        GradientDrawable circleShape = ThemeUtils.createGradientDrawable(1, ThemeUtils.getAttributeColor(circle1.getContext(), android.R.attr.textColorTertiary));

        circle1.setBackground(circleShape);
        circle2.setBackground(circleShape);
        circle3.setBackground(circleShape);
        int apiState = ThemeUtils.getThemeType(circle1.getContext());

        // The text view is looked up only when the theme type is 1; otherwise typingText stays
        // null. Capitalising turns, for example, "abc" into "Abc".
        if (apiState == 1) {
            typingText = itemView.findViewById(R.id.siq_typing_text);
            String text = typingText.getContext().getResources().getString(R.string.livechat_message_typingindicator);
            typingText.setText(text.substring(0, 1).toUpperCase() + text.substring(1));
        }
    }

    @Override
    public void bind(SalesIQChat chat, Message item) {
        super.bind(chat, item);
        // Cancelling a set that is still running from an earlier bind keeps a recycled holder from
        // running two sets on the same dots.
        if (typingAnimator != null && typingAnimator.isRunning()) {
            stopAnimation();
        }
        // Each dot scales 1 to 1.6 and back to 1 on both axes at once.
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(circle1, "scaleX", 1f, 1.6f, 1f);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(circle1, "scaleY", 1f, 1.6f, 1f);
        AnimatorSet dot1Animator = new AnimatorSet();
        dot1Animator.playTogether(scaleX1, scaleY1);


        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(circle2, "scaleX", 1f, 1.6f, 1f);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(circle2, "scaleY", 1f, 1.6f, 1f);
        AnimatorSet dot2Animator = new AnimatorSet();
        dot2Animator.playTogether(scaleX2, scaleY2);
        // With delays of 0, 250 and 500 ms and a 500 ms duration, dot 1 runs from 0 to 500 ms, dot
        // 2 from 250 to 750 and dot 3 from 500 to 1000, when the whole set ends and restarts.
        dot2Animator.setStartDelay(250);

        ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(circle3, "scaleX", 1f, 1.6f, 1f);
        ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(circle3, "scaleY", 1f, 1.6f, 1f);
        AnimatorSet dot3Animator = new AnimatorSet();
        dot3Animator.playTogether(scaleX3, scaleY3);
        dot3Animator.setStartDelay(500);

        typingAnimator = new AnimatorSet();
        typingAnimator.playTogether(dot1Animator, dot2Animator, dot3Animator);
        typingAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        typingAnimator.setDuration(500);

        typingAnimator.addListener(new Animator.AnimatorListener() {
            // Separates an end caused by cancel from a natural end, so only a natural end restarts
            // the set.
            private boolean canceled;

            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                canceled = false;
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // Restart to keep the dots pulsing
                if (!canceled) {
                    animation.start();
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
                // cancel() calls onAnimationCancel before onAnimationEnd, so setting the flag here
                // stops the restart.
                canceled = true;
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        typingAnimator.start();
    }

    public void stopAnimation() {

        // Cancel leaves the dots at whatever scale they had mid-animation, so each one is reset to
        // 1 afterwards.
        typingAnimator.cancel();

        circle1.setScaleX(1f);
        circle1.setScaleY(1f);
        circle2.setScaleX(1f);
        circle2.setScaleY(1f);
        circle3.setScaleX(1f);
        circle3.setScaleY(1f);
    }
}
