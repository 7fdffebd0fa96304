/*
 * Builds an alert with the help title and the usage text; the OK button has no listener, so a tap
 * only dismisses the dialog.
 */
package com.renrira.statussaverforwhatsapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.renrira.statussaverforwhatsapp.R;

/**
 * Shows how to use the app, from the toolbar's help item.
 */
public class HowToUseDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.help)
                .setMessage(R.string.how_to_use)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
