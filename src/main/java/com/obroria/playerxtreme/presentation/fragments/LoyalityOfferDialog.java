/*
 * Shows a dialog asking the user to rate the app, in a window with a transparent background and a
 * custom animation, with outside touches set not to close it. The yes button saves the review flag
 * through PreferenceUtils, opens a chooser for a market details link, and then closes the dialog.
 * The later button only closes it. The layout's two buttons are wired in onCreateView, and onClick
 * tells them apart by view id.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.util.PreferenceUtils;

public class LoyalityOfferDialog extends DialogFragment implements View.OnClickListener
{

    /**
     * Held from onAttach to onDetach so that onClick can pass the host activity to
     * PreferenceUtils; it is null after detach.
     */
    Activity mActivity;
    Button btnYes,btnLater;
    /**
     * Each call returns a new dialog with no arguments, which the caller must still show.
     */
    public static LoyalityOfferDialog getInstance()
    {
        LoyalityOfferDialog loyalityOfferDialog = new LoyalityOfferDialog();
        return loyalityOfferDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps whatever theme getTheme() returns and only asks for no title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE,getTheme());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // DialogFragment places the view returned by onCreateView into this dialog, so this method
        // sets up the window and onCreateView sets up the content.
        AppCompatDialog dialog = new AppCompatDialog(getActivity(),android.R.style.Theme_Holo_Light_Dialog);

        // Editing the window's attributes object in place sets the enter and exit animations for
        // this dialog.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.OfferDialogAnimation;

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mActivity = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_loyality_offer_dialog, container, false);

        btnYes = (Button)view.findViewById(R.id.btn_yes);
        btnLater = (Button)view.findViewById(R.id.btn_later);

        btnYes.setOnClickListener(this);
        btnLater.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_yes:
                // The flag is saved before the link is launched, so it is recorded even if the
                // user backs out of the chooser.
                PreferenceUtils.getInstance().saveReviewFlag(mActivity,true);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=xmw.app.playerxtreme"));
                // The chooser lets the user pick which installed app should handle the market
                // link.
                Intent chooser = Intent.createChooser(intent, "PlayerXtreme");
                startActivity(chooser);
                this.dismiss();
                break;
            case R.id.btn_later:
                this.dismiss();
                break;
        }

    }
}
