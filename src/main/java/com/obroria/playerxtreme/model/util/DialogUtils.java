/*
 * Builds and shows AppCompat AlertDialogs for the app's prompts. The three promo dialogs share one
 * sequence: create with a listener on the positive button, show, then fetch both buttons and
 * rewrite their layout gravity and text size. The buttons only exist once the dialog has been
 * shown, so the order matters. The simple alert and confirmation helpers differ in title handling,
 * button labels and whether a tap outside dismisses. Only the two showAlertDialog overloads guard
 * against a null context or a window that can no longer host a dialog, and both return null in
 * those cases.
 */
package com.obroria.playerxtreme.model.util;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.obroria.playerxtreme.R;

public class DialogUtils {

    /**
     * title and msg are string resource ids. The "OK" button has no listener, so it only dismisses
     * the dialog. A BadTokenException, raised when the context's window token is no longer valid,
     * is caught and null is returned.
     */
    public static AlertDialog showAlertDialog(Context context, int title, int msg) {
        if (context == null) return null;
        AlertDialog dialog;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg).setTitle(title).setPositiveButton("OK", null);
            dialog = builder.create();
            dialog.show();
            return dialog;
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * There is no null check, so context must be live. The listener receives the "Review" click,
     * while the negative button only dismisses.
     */
    public static void showReviewDialog(final Context context, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage("Would you like to take a moment to tell us what we could do to make this better? Your feedback is very important for us.").setTitle("Help Us Improve").setPositiveButton("Review", listener)
                .setNegativeButton("No, Thanks      ", null).create();
        // Buttons are created when the dialog is shown, and getButton returns null before that, so
        // show must come first.
        dialog.show();
        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button buttonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // The cast holds only while the dialog's button bar is a LinearLayout. Any other parent
        // layout would throw ClassCastException.
        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) buttonPositive.getLayoutParams();
        LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) buttonNegative.getLayoutParams();
        positiveButtonLL.gravity = Gravity.LEFT;
        negativeButtonLL.gravity = Gravity.RIGHT;
        // The params are written back through setLayoutParams so the view requests a new layout
        // with the changed gravity.
        buttonPositive.setLayoutParams(positiveButtonLL);
        buttonNegative.setLayoutParams(negativeButtonLL);
        // The dimension comes in pixels, so setTextSize is told it is pixels.
        buttonPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_size));
        buttonNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_size));
    }

    /**
     * Same build, show and restyle sequence as the review dialog. The listener receives the click
     * that asks for the Pro unlock.
     */
    public static void showUpgradeDialog(final Context context, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage("If you like PlayerXtreme, leave us a review on Play Store and get PlayerXtreme Pro unlocked for free.").setTitle("Limited Free Offer").setPositiveButton("Get PlayerXtreme Pro", listener)
                .setNegativeButton("No, Thanks      ", null).create();
        dialog.show();
        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button buttonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) buttonPositive.getLayoutParams();
        LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) buttonNegative.getLayoutParams();
        positiveButtonLL.gravity = Gravity.LEFT;
        negativeButtonLL.gravity = Gravity.RIGHT;
        buttonPositive.setLayoutParams(positiveButtonLL);
        buttonNegative.setLayoutParams(negativeButtonLL);
        buttonPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_size));
        buttonNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_size));
    }
    /**
     * Same sequence again, for the new-version prompt. Only the positive click reaches the
     * listener.
     */
    public static void showAppDialog(final Context context, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage("A new version of PlayerXtreme is available.Download it to get new features.").setTitle("Feature Upgrade").setPositiveButton("Get PlayerXtreme", listener)
                .setNegativeButton("No, Thanks      ", null).create();
        dialog.show();
        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button buttonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) buttonPositive.getLayoutParams();
        LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) buttonNegative.getLayoutParams();
        positiveButtonLL.gravity = Gravity.LEFT;
        negativeButtonLL.gravity = Gravity.RIGHT;
        buttonPositive.setLayoutParams(positiveButtonLL);
        buttonNegative.setLayoutParams(negativeButtonLL);
        buttonPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_size));
        buttonNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_size));
    }

    /**
     * A tap outside does not dismiss, so the user has to pick a button, though the back key can
     * still cancel. A null listener leaves that button as a plain dismiss.
     */
    public static void showConfirmationDialog(Context context, String message, DialogInterface.OnClickListener yesClickListener, DialogInterface.OnClickListener noClickListener) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("Yes", yesClickListener).setNegativeButton("No", noClickListener).show().setCanceledOnTouchOutside(false);
    }
    /**
     * Unlike the variant above, a tap outside dismisses the dialog, and neither listener is called
     * in that case.
     */
    public static void showConfirmationDialogWithTitle(Context context, String title, String message, DialogInterface.OnClickListener yesClickListener, DialogInterface.OnClickListener noClickListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("Yes", yesClickListener).setNegativeButton("No", noClickListener).show().setCanceledOnTouchOutside(true);
    }

    /**
     * The positive label is the platform's android.R.string.yes. If show throws BadTokenException,
     * dialog is still null and null is returned, just as it is for a null context.
     */
    public static AlertDialog showAlertDialog(Context context, String message, DialogInterface.OnClickListener clickListener) {
        if (context == null) return null;
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.yes, clickListener).show();
            dialog.setCanceledOnTouchOutside(false);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        return dialog;
    }

}
