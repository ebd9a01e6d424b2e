/*
 * Checks and requests the storage access the app needs to read media, and reports the state of any
 * permission as one of three codes. canReadStorage picks the permission set by platform level:
 * from Tiramisu, the video, audio and image media permissions must all be granted; below it, only
 * external storage read is checked. checkReadStoragePermission drives the flow: it does nothing
 * below Marshmallow or when access is already there, and otherwise either shows a dialog pointing
 * to the app's settings page or asks the system directly. The static sAlertDialog is kept across
 * calls so that a dialog already on screen is not stacked with another.
 */
package com.obroria.playerxtreme.model.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.IntDef;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obroria.playerxtreme.PlayerExtremeApp;
import com.obroria.playerxtreme.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.videolan.libvlc.util.AndroidUtil;

public class Permissions {

    /**
     * Return codes of getPermissionStatus, the only values the PermissionStatus annotation allows.
     */
    public static final int DENIED = 1;
    public static final int GRANTED = 0;
    public static final int BLOCKED_OR_NEVER_ASKED = 2;

    /**
     * Request code sent with every storage request; the activity's permission result callback gets
     * it back and can tell this request apart from others.
     */
    public static final int PERMISSION_STORAGE_TAG = 0xFF;
    public static final int REQUEST_READ_STORAGE = 0x8F;
    public static final int REQUEST_READ_PHONE_STATE = 0x90;
    /**
     * Last dialog created by showStoragePermissionDialog, kept statically so a later call can see
     * it is still showing and return.
     */
    private static Dialog sAlertDialog;


    public static boolean canWriteSettings(Context context) {
        // Below Marshmallow this reports true without asking Settings.
        return !AndroidUtil.isMarshMallowOrLater || Settings.System.canWrite(context);
    }

    public static boolean canReadStorage() {
        // All three media permissions must be granted, and one missing one gives false. The
        // application context is used, so no activity is needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            int readVideo = ContextCompat.checkSelfPermission(PlayerExtremeApp.getAppContext(), Manifest.permission.READ_MEDIA_VIDEO);
            int readAudio = ContextCompat.checkSelfPermission(PlayerExtremeApp.getAppContext(), Manifest.permission.READ_MEDIA_AUDIO);
            int readImages = ContextCompat.checkSelfPermission(PlayerExtremeApp.getAppContext(), Manifest.permission.READ_MEDIA_IMAGES);
            return readVideo == PackageManager.PERMISSION_GRANTED && readAudio == PackageManager.PERMISSION_GRANTED && readImages == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(PlayerExtremeApp.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static void checkReadStoragePermission(Activity activity) {
        if (AndroidUtil.isMarshMallowOrLater && !canReadStorage()) {
            // When the system says a rationale should be shown, the user has refused before, so a
            // dialog leading to app settings is shown instead of a fresh request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest
                    .permission.READ_EXTERNAL_STORAGE)) {
                showStoragePermissionDialog(activity);
            } else {
                requestStoragePermission(activity);
            }
        }
    }

    public static void checkWriteSettingsPermission(Activity activity) {
        if (AndroidUtil.isMarshMallowOrLater && !canWriteSettings(activity)) {
            showSettingsPermissionDialog(activity);
        }
    }

    public static void showSettingsPermissionDialog(Activity activity) {
        if (activity.isFinishing() || sAlertDialog == null || sAlertDialog.isShowing())
            return;
    }

    public static void showStoragePermissionDialog(Activity activity) {
        // Returns without effect while the activity is closing or a dialog is already showing; a
        // null or dismissed earlier dialog lets a new one be created.
        if (activity.isFinishing() || (sAlertDialog != null && sAlertDialog.isShowing()))
            return;

        sAlertDialog = createDialog(activity);
    }

    public static Dialog createDialog(Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // builder.show() both builds and displays the dialog, so the dialog returned is already on
        // screen; it has only a positive button.
        AlertDialog dialog = builder.setTitle(activity.getString(R.string.allow_storage_access_title))
                .setMessage(activity.getString(R.string.allow_storage_access_description))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(activity.getString(R.string.permission_ask_again), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's details page in system settings, where the user
                                // can grant storage access by hand.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + PlayerExtremeApp.getAppContext().getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // dismiss comes after startActivity, so if starting the settings
                                // page throws, the exception is swallowed and the dialog stays
                                // open.
                                try {
                                    activity.startActivity(intent);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                        }).show();
        return dialog;
    }

    private static void requestStoragePermission(Activity activity) {
        // From Tiramisu on, the media permissions that canReadStorage checks are asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES}, PERMISSION_STORAGE_TAG);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission
                    .READ_EXTERNAL_STORAGE}, PERMISSION_STORAGE_TAG);
        }
    }

    public static int getPermissionStatus(Activity activity, String permission) {
        // checkSelfPermission gives granted or denied; for denied, the rationale flag splits the
        // result: true means refused before but still askable, false covers both never asked and
        // refused for good, which the system does not tell apart.
        if (ContextCompat.checkSelfPermission(activity, permission) ==
                PackageManager.PERMISSION_DENIED) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale
                    (activity, permission);
            if (!showRationale) {
                return BLOCKED_OR_NEVER_ASKED;
            } else {
                return DENIED;
            }
        }
        return GRANTED;
    }

    /**
     * SOURCE retention: lint limits annotated ints to the three status codes, and the annotation
     * is not kept in the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({GRANTED, DENIED, BLOCKED_OR_NEVER_ASKED})
    public @interface PermissionStatus {
    }

}
