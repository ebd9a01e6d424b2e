/*
 * Small view helpers: one shows or hides the soft keyboard for a view, and one shows a Snackbar
 * whose deferred action runs unless the user cancels it.
 */
package com.obroria.playerxtreme.model.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.snackbar.Snackbar;

public class UiTools {

    /**
     * A null view or a missing input service does nothing; hiding uses the view's window token.
     */
    public static void setKeyboardVisibility(View v, boolean show) {
        if (v == null)
            return;
        InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null)
            return;
        if (show)
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        else
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Shows the message in a Snackbar with a Cancel button. When the Snackbar closes without
     * Cancel, action runs; Cancel drops action and runs cancelAction instead.
     */
    public static void snackerWithCancel(View view, String message, final Runnable action, final Runnable cancelAction) {
        Snackbar snack = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction(android.R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cancelAction != null)
                            cancelAction.run();
                    }
                });
        // The callback is added before show, so every dismissal reaches it.
        snack.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                // DISMISS_EVENT_ACTION means Cancel was tapped; a timeout, a swipe or a
                // replacement by another Snackbar runs the action.
                if (event != DISMISS_EVENT_ACTION && action != null)
                    action.run();
            }
        });
        snack.show();
    }
}
