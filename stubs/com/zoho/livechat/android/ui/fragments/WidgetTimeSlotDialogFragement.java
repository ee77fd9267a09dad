// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zoho.livechat.android.listeners.DialogActionListener;
import com.zoho.livechat.android.modules.common.DataModule;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.util.List;
import java.util.UUID;

/** The time-slot card's picker: the slots the card offers (its meta under "data"), one to pick. */
public class WidgetTimeSlotDialogFragement extends DialogFragment {
    private DialogActionListener listener;

    public void setListener(DialogActionListener actionListener) {
        listener = actionListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String json = getArguments() != null ? getArguments().getString("data") : null;
        Message.Meta meta = json != null ? DataModule.getGson().fromJson(json, Message.Meta.class) : null;
        List<Object> values = meta != null && meta.getInputCard() != null ? meta.getInputCard().getValues() : null;
        final String[] slots = values != null ? values.stream().map(String::valueOf).toArray(String[]::new) : new String[0];
        return new AlertDialog.Builder(requireContext())
                .setItems(slots, (dialog, which) -> {
                    if (listener != null) {
                        listener.onDialogAction(slots[which], Message.Type.WidgetTimeslots, UUID.randomUUID().toString(), slots[which]);
                    }
                })
                .create();
    }
}
