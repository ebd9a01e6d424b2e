/*
 * Holds app-wide constants and shared mutable state: storage folder paths fixed when the class
 * first loads, the starting folders for browsing, and flags other classes read and write. Paths
 * come from the platform Environment API or from the DirectoryManager singleton, so loading
 * Constants also calls DirectoryManager.getInstance(). Static fields initialize in textual order,
 * and rootFolder depends on that.
 */
package com.obroria.playerxtreme;

import android.os.Environment;

import com.obroria.playerxtreme.model.bl.DirectoryManager;
import com.obroria.playerxtreme.model.bo.Folder;

import java.util.ArrayList;

public class Constants {
    //Stores all the valid URI characters
    public static final String VALID_URI_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
            "abcdefghijklmnopqrstuvwxyz0123456789-._~:/?#[]@!$&\'()*+,;=";

    public static final int SHOW_AD_VIDEO_COUNT = 2;

    //Offer API credentials
    public static final String OFFER_TOKEN = "YOUR_OFFER_TOKEN";
    public static final String OFFER_ENCRYPTION_KEY = "YOUR_OFFER_ENCRYPTION_KEY";

    public static final String homeFolderPath = "/sdcard";
    //Other Folders
    public static final String EXTERNAL_PUBLIC_DIRECTORY = Environment.getExternalStorageDirectory().getPath();

    //For some device internal storage and SDCARD have same path thats
    public static final String internalStoragePath = "/storage/emulated/0";
    /**
     * Evaluated once when Constants loads; like every final path here, it never changes
     * afterwards.
     */
    public static final String externalStoragePath = DirectoryManager.getInstance().getExternalStoragePath();

    public static final String deviceFolderPath = Environment.getRootDirectory().getPath();

    public static final String mediaFolderPath = DirectoryManager.getInstance().getRelativePath("/media");

    public static final String downloadFolderPath = Environment.
            getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

    public static final String picturesFolderPath = Environment.
            getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();


    //Random folders
    public static final String musicFolderPath = DirectoryManager.getInstance().getRelativePath("/music");
    public static final String notificationsFolderPath = DirectoryManager.getInstance().getRelativePath("/Notifications");
    public static final String ringtoneFolderPath = DirectoryManager.getInstance().getRelativePath("/Ringtones");
    public static final String videosFolderPath = DirectoryManager.getInstance().getRelativePath("/Videos");
    public static final String whatsAppFolderPath = DirectoryManager.getInstance()
            .getRelativePath("//whatsapp/media/whatsapp video");
    public static final String cameraFolderPath = DirectoryManager.getInstance().getRelativePath("/DCIM/Camera");
    public static final String moviesFolderPath = DirectoryManager.getInstance().getRelativePath("/Movies");
    public static final String alarmsFolderPath = DirectoryManager.getInstance().getRelativePath("/Alarms");

    /**
     * These public flags can be changed by any class. All start false except isNetworkBuild.
     */
    public static Boolean isRecursiveScan = false;

    public static Boolean isNetworkBuild = true;

    public static Boolean reviewFlag = false;

    /**
     * Must stay below mediaFolderPath. Static fields initialize top to bottom, so moving this line
     * higher would pass a null path.
     */
    public static Folder rootFolder = new Folder("Media",Constants.mediaFolderPath);
    /**
     * Points to the same Folder object as rootFolder, so changes made through either field show in
     * both until currentFolder is reassigned.
     */
    public static Folder currentFolder = rootFolder;

    /**
     * Raw ArrayList that stays null until a caller assigns a playlist, so readers must handle
     * null.
     */
    public static ArrayList selectedPlayList = null;

    public static boolean authenticationFailure = false;

    //Show UI of player
    public static boolean showPlayer = false;
    public static boolean resumePlayer = false;
}
