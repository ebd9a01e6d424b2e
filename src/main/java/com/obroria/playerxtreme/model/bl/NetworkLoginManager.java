package com.obroria.playerxtreme.model.bl;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.obroria.playerxtreme.PlayerExtremeApp;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bo.Login;
import com.obroria.playerxtreme.model.bo.NetworkFav;
import com.obroria.playerxtreme.presentation.fragments.network.NetworkBrowserFragment;

import org.videolan.libvlc.Dialog;

/**
 * Manages Login and Passwords for URLs of Network sources
 */
public class NetworkLoginManager {

    /**
     * Every reader casts the stored value to Login, so only Login objects may be put here. Keyed
     * by URI; the map lives for the whole process.
     */
    private static SimpleArrayMap<Uri, Object> sDataMap = new SimpleArrayMap<>();

    /**
     * Save Login data for URL if none is stored yet
     *
     * @param key   : URL of a Network source
     * @param value : Login data
     */
    public static void storeData(Uri key, Object value) {

        // First write wins: an existing entry for the key is kept. Call removeData first to
        // replace it.
        if (sDataMap.get(key) == null) {
            sDataMap.put(key, value);
        }
    }

    /**
     * Get Login data for an URL
     *
     * @param key : URL of a Network source
     * @return Login Object
     */
    public static Object getData(Uri key) {

        Object value = sDataMap.get(key);
        // A cached Login counts only if it has a user name. Otherwise the saved network favourite
        // in the database is tried.
        if (value != null && ((Login) value).getUserName() != null) {
            return value;

        } else {
            NetworkFav networkFav = DBHandler.getInstance().findNetworkFavByUri(key.toString());

            if (networkFav != null) {
                Login login = new Login(networkFav);
                // A favourite with a non-empty user name is marked authenticated and cached. The
                // put replaces any cached entry that had no user name.
                if (login.getUserName() != null && !login.getUserName().isEmpty()) {
                    login.setLoginAuthenticated(true);
                    sDataMap.put(key, login);
                    return login;
                }
            }
        }

        // Falls back to the cached value, which may be a Login without a user name, or null.
        return value;
    }

    /**
     * Remove the stored login data for a URL
     *
     * @param key : URL
     * @return Login Object
     */
    public static Object removeData(Uri key) {
        return sDataMap.remove(key);
    }

    public static boolean isLoginAuthenticated() {

        // Nothing counts as authenticated until a root URI is set. The credentials checked are
        // those stored for the current URI.
        if (NetworkBrowserFragment.ROOT_URI != null) {
            Login login = (Login) NetworkLoginManager.getData(NetworkBrowserFragment.currentURI);
            if ((login != null) && (login.getPassword() != null) && (login.getUserName() != null) && login.isLoginAuthenticated()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Posts Login Information to Dialog.postLogin()
     *
     * @param dialog  : Login Dialog
     * @param context : Context
     * @return false when nothing could be posted (no dialog, or no login stored for the current URL)
     */
    public static boolean postLoginInfo(Dialog.LoginDialog dialog, Context context) {


        try {
            // A null dialog, or no Login for the current URI, throws inside this block. The catch
            // turns either case into a false return.
            synchronized (dialog) {

                // Reads the map directly, so no database fallback happens here, unlike getData.
                Login login = (Login) NetworkLoginManager.sDataMap.get(NetworkBrowserFragment.currentURI);
                Log.i("login", "" + login.getUserName());

                dialog.postLogin(login.getUserName(), login.getPassword(), true);

            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean authenticateRootUri(Dialog.LoginDialog dialog) {

        //Credentials for the current URI are already authenticated
        if (NetworkLoginManager.isLoginAuthenticated() && dialog != null) {
            return NetworkLoginManager.postLoginInfo(dialog, PlayerExtremeApp.getAppContext());
        }

        if (NetworkBrowserFragment.ROOT_URI != null) {

            // With nothing cached or saved for the root, an empty Login is cached before posting.
            if (NetworkLoginManager.getData(NetworkBrowserFragment.ROOT_URI) == null) {
                NetworkLoginManager.storeData(NetworkBrowserFragment.ROOT_URI, new Login());

                return NetworkLoginManager.postLoginInfo(dialog, PlayerExtremeApp.getAppContext());
            } else {
                Login login = (Login) NetworkLoginManager.getData(NetworkBrowserFragment.ROOT_URI);
                if (login != null) {
                    // Credentials the user just typed are posted once and the flag is cleared. On
                    // the next prompt for the same root, the stored credentials are wiped and
                    // false is returned.
                    if (login.isUserSuppliedCredential()) {
                        login.setUserSuppliedCredential(false);
                        return NetworkLoginManager.postLoginInfo(dialog, PlayerExtremeApp.getAppContext());
                    } else {
                        //Clear the stored credentials
                        login.setUserName(null);
                        login.setPassword(null);
                        login.setLoginAuthenticated(false);
                    }
                }
            }

        }
        return false;
    }

    public static boolean authenticateChildUri(Dialog.LoginDialog dialog) {

        // Both steps below may post. The later result overwrites the earlier one.
        boolean isAuthenticated = false;
        //Credentials for the current URI are already authenticated
        if (NetworkLoginManager.isLoginAuthenticated() && dialog != null) {
            isAuthenticated = NetworkLoginManager.postLoginInfo(dialog, PlayerExtremeApp.getAppContext());
        }

        //Reuse the root URI credentials for a child URI without stored data
        if (NetworkLoginManager.getData(NetworkBrowserFragment.currentURI) == null) {

            if (NetworkLoginManager.getData(NetworkBrowserFragment.ROOT_URI) != null) {

                Login login = (Login) NetworkLoginManager.getData(NetworkBrowserFragment.ROOT_URI);
                Login newLogin = new Login();
                newLogin.setUserName(login.getUserName());
                newLogin.setPassword(login.getPassword());
                // The copy is not marked authenticated, unlike a Login built from a saved
                // favourite.
                newLogin.setLoginAuthenticated(false);

                NetworkLoginManager.storeData(NetworkBrowserFragment.currentURI, newLogin);
                isAuthenticated = NetworkLoginManager.postLoginInfo(dialog, PlayerExtremeApp.getAppContext());
            }
        }
        return isAuthenticated;
    }

}
