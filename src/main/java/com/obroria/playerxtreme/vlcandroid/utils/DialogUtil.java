package com.obroria.playerxtreme.vlcandroid.utils;

/**
 * Dialog callbacks shared by the storage-permission screens.
 */
public class DialogUtil {

    // Answers of the storage-permission request: agree asks for the permission, deny declines it.
    public interface PermissionCallback {
        void onAgreeClick();

        void onDenyClick();
    }
}
