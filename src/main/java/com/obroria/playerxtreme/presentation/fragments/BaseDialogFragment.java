package com.obroria.playerxtreme.presentation.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs: keeps the attached context and can widen the dialog window to the
 * full screen width.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Null until onAttach.
     */
    protected Context context = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Needs the dialog window, so it is called from onStart or later.
     */
    protected void makeWindowFullWidth() {
        Dialog dialog = getDialog();
        // Without a dialog or a window the size is left unchanged, so calling this too early does
        // nothing.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Only the width fills the screen; the height still follows the content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
