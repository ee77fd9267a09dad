// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.ui.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.zoho.livechat.android.listeners.DialogActionListener;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/** The calendar card's picker: the picked date (yyyy-MM-dd) goes back as the visitor's answer. */
public class WidgetCalenderDialogFragement extends DialogFragment {
    private DialogActionListener listener;

    public void setListener(DialogActionListener actionListener) {
        listener = actionListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        return new DatePickerDialog(requireContext(), (view, year, month, day) -> {
            if (listener != null) {
                String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
                listener.onDialogAction(date, Message.Type.WidgetCalendar, UUID.randomUUID().toString(), date);
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }
}
