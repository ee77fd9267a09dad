// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

/** The location card's picker: the visitor types the place, which goes back as the answer. */
public class WidgetLocationDialogFragment extends DialogFragment {
    /** Gets the picked place: its label and, when known, its coordinates. */
    public interface LocationListener {
        void onLocationSelected(String label, Message.Type type, String latitude, String longitude);
    }

    private LocationListener listener;

    public void setLocationListener(LocationListener locationListener) {
        listener = locationListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText place = new EditText(requireContext());
        return new AlertDialog.Builder(requireContext())
                .setView(place)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String label = place.getText().toString().trim();
                    if (listener != null && !label.isEmpty()) {
                        listener.onLocationSelected(label, Message.Type.WidgetLocation, null, null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
