/*
 * Builds an indeterminate ProgressDialog each time the fragment asks for its dialog, and turns off
 * closing it by a touch outside its window.
 */
package de.velrovan.com.photoapp.Graphical;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Modal spinner shown while a picture is processed or saved.
 */
public class LoadingDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
