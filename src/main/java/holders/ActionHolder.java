/*
 * Pairs an Action with an int index; both are set once by the constructor, and the class exposes
 * neither.
 */
package holders;

import com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta.DisplayCard.Action;

public class ActionHolder {

    private Action delegate;
    private int index;

    public ActionHolder(Action delegate, int index){

        this.delegate = delegate;
        this.index = index;
    }

}
