/*
 * Gives the user a form to answer a libvlc login request. It tidies the request's message text
 * before showing it. On OK it posts the typed credentials back to the request. A request still
 * open when the fragment is destroyed is dismissed, and Cancel relies on that.
 */
package com.obroria.playerxtreme.presentation.fragments.network;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obroria.playerxtreme.PlayerExtremeApp;
import com.obroria.playerxtreme.R;

import org.videolan.libvlc.Dialog;

/**
 * Dialog shown for a libvlc login request; it edits the request's message text and posts the typed
 * credentials back on OK.
 */
public class LoginDialog extends DialogFragment implements View.OnClickListener
{


    private TextView tvDialogMessage = null;
    private TextView tvUserName = null;
    private TextView tvPassword = null;
    private TextView tvDomain = null;
    private Button okButton = null;
    private Button cancelButton = null;
    /**
     * The pending libvlc request; it is set only through getInstance and read when the view is
     * built, on OK and in onDestroy.
     */
    private Dialog.LoginDialog loginDialog = null;

    /**
     * The libvlc request is kept only in a field, so after recreation it is null and the dialog
     * closes itself.
     */
    public static LoginDialog getInstance(Dialog.LoginDialog loginDialog)
    {
        LoginDialog dialog = new LoginDialog();
        dialog.loginDialog = loginDialog;
        return dialog;
    }

    public LoginDialog()
    {

    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Stores the application context as the request's context object before the dialog window
        // is built.
        if (loginDialog != null)
            loginDialog.setContext(PlayerExtremeApp.getAppContext());
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.layout_login_dialog, container, false);

        tvDialogMessage = view.findViewById(R.id.text);
        tvUserName = view.findViewById(R.id.login);
        tvPassword = view.findViewById(R.id.password);
        tvDomain = view.findViewById(R.id.domain);
        okButton = view.findViewById(R.id.action);
        cancelButton = view.findViewById(R.id.cancel);
        // The views are still looked up and returned so the fragment has a view while dismiss()
        // takes effect.
        if (loginDialog == null)
        {
            dismiss();
            return view;
        }
        String dialogMessage = loginDialog.getText();
        // Swaps the French word for the English one, then drops everything from the first "Please"
        // on. For example, "Authentication required for server. Please enter a user" is shown as
        // "Authentication required for server. " with the trailing space kept.
        dialogMessage = dialogMessage.replaceAll("connexion","connection");
        if(!dialogMessage.isEmpty() && dialogMessage.contains("Please"))
        {
            dialogMessage = dialogMessage.substring(0,dialogMessage.indexOf("Please"));
        }
        tvDialogMessage.setText(dialogMessage);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.action:
                String password = tvPassword.getText().toString().trim();
                String userName = tvUserName.getText().toString().trim();
                String domain = tvDomain.getText().toString().trim();
                Log.v("loginDialog username", userName);
                Log.v("loginDialog domeain", domain);
                // A domain is joined in front of the user name with a semicolon, so domain "WORK"
                // and user "bob" post "WORK;bob", while an empty domain posts just "bob"; the
                // final true is libvlc's store flag.
                loginDialog.postLogin(domain.isEmpty() ? userName : domain + ";" + userName, password, true);
                break;
            case R.id.cancel:
                // Cancel posts nothing, and the request is ended by the dismiss in onDestroy.
                break;
        }
        dismiss();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Dismissing the libvlc request here ends it on Cancel or back press; after OK has posted
        // the login it has no effect.
        if (loginDialog != null)
            loginDialog.dismiss();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Same title-less dark style as AuthenticationDialog, applied before the dialog is
        // created.
        setStyle(STYLE_NO_TITLE, R.style.DialogThemeDark);
    }

}
