package com.obroria.playerxtreme.presentation.interfaces;

/**
 * Result of the login dialog.
 */
public interface OnCredentialsEntered {
    /**
     * domain comes apart from the user name, not joined to it.
     */
    void onCredentialsEntered(String userName, String password, String domain);

    void onCredentialDialogCancelled();
}
