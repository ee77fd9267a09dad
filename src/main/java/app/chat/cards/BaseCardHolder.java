/*
 * A message row adding nothing to MessageViewHolder.
 */
package app.chat.cards;

import android.view.View;

public class BaseCardHolder extends MessageViewHolder {
    public BaseCardHolder(View itemView, boolean isLeft) {
        // isLeft is passed on as isOperator.
        super(itemView, isLeft);
    }
}
