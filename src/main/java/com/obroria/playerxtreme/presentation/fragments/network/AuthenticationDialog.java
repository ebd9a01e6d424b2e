/*
 * Shows a credentials form with user name, password and domain fields, and passes the values to an
 * OnCredentialsEntered listener. OK sends the trimmed field values to the listener and Cancel
 * calls its cancel callback. Either button then closes the dialog, and with no listener set both
 * buttons only close it.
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

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.presentation.interfaces.OnCredentialsEntered;

public class AuthenticationDialog extends DialogFragment implements View.OnClickListener
{
    private TextView tvDialogMessage = null;
    private TextView tvUserName = null;
    private TextView tvPassword = null;
    private TextView tvDomain = null;
    private Button okButton = null;
    private Button cancelButton = null;
    /**
     * Held only in this field and not in the fragment arguments, so a dialog the system recreates
     * has no listener and its buttons just close it.
     */
    private OnCredentialsEntered credentialListener;


    public static AuthenticationDialog newInstance()
    {
        return new AuthenticationDialog();
    }

    public static AuthenticationDialog newInstance(OnCredentialsEntered credentialsListener)
    {
        AuthenticationDialog dialog = new AuthenticationDialog();
        // The listener is read when a button is clicked, so setting it here before show() means it
        // is in place for the first click.
        dialog.setCredentialListener(credentialsListener);
        return dialog;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setStyle has an effect only before the dialog is created, which is why it is called in
        // onCreate; STYLE_NO_TITLE removes the title bar.
        setStyle(STYLE_NO_TITLE, R.style.DialogThemeDark);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because DialogFragment adds the returned view to its dialog
        // itself.
        View view = inflater.inflate(R.layout.layout_login_dialog, container, false);

        tvDialogMessage = view.findViewById(R.id.text);
        tvUserName = view.findViewById(R.id.login);
        tvPassword = view.findViewById(R.id.password);
        tvDomain = view.findViewById(R.id.domain);
        okButton = view.findViewById(R.id.action);
        cancelButton = view.findViewById(R.id.cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v)
    {

        // Only the two buttons registered in onCreateView reach here; whichever it is, dismiss()
        // below closes the dialog.
        switch (v.getId())
        {
            case R.id.action:
                // Blank fields give empty strings, never null, so the listener gets "" for any
                // field left blank.
                String password = tvPassword.getText().toString().trim();
                String userName = tvUserName.getText().toString().trim();
                String domain = tvDomain.getText().toString().trim();
                if (credentialListener != null)
                {
                    credentialListener.onCredentialsEntered(userName, password, domain);
                }
                Log.v("loginDialog username", userName);
                Log.v("loginDialog domeain", domain);

                break;
            case R.id.cancel:
                if (credentialListener != null)
                {
                    credentialListener.onCredentialDialogCancelled();
                }
                break;

        }
        dismiss();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    // Setter Getter
    public OnCredentialsEntered getCredentialListener()
    {
        return credentialListener;
    }

    public void setCredentialListener(OnCredentialsEntered credentialListener)
    {
        this.credentialListener = credentialListener;
    }
}
