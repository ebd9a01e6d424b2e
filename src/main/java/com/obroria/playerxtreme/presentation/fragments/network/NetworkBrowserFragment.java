/*
 * Browses one network share through libvlc's MediaBrowser, using the inherited grid-fragment
 * listing and folder navigation. It registers libvlc login callbacks that answer prompts from
 * NetworkLoginManager or from an AuthenticationDialog. authenticateLogin later writes the working
 * credentials into the share's NetworkFav and saves it as a favourite. ROOT_URI and currentURI are
 * set on the class rather than on an instance, so they are shared by every instance of this
 * fragment and reset by each newInstance call. Opening the view also advances counters that pace
 * interstitial ads and the review prompt.
 */
package com.obroria.playerxtreme.presentation.fragments.network;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bl.MediaWrapper;
import com.obroria.playerxtreme.model.bl.NetworkLoginManager;
import com.obroria.playerxtreme.model.bl.PreferenceBL;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.Login;
import com.obroria.playerxtreme.model.bo.NetworkFav;
import com.obroria.playerxtreme.model.util.AdManager;
import com.obroria.playerxtreme.model.util.PreferenceUtils;
import com.obroria.playerxtreme.model.util.VLCInstance;
import com.obroria.playerxtreme.presentation.activities.BaseActivity;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.fragments.BlueIconGridFragment;
import com.obroria.playerxtreme.presentation.fragments.NetworkFragment;
import com.obroria.playerxtreme.presentation.interfaces.OnCredentialsEntered;

import org.videolan.libvlc.Dialog;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.util.MediaBrowser;

public class NetworkBrowserFragment extends BlueIconGridFragment
{
    /**
     * The saved entry for this share; a login that works is copied into it and saved.
     */
    NetworkFav networkFav = null;
    /**
     * Told through moveToFavorite when this share is saved as a favourite for the first time.
     */
    NetworkFragment parentReference = null;
    private Media media = null;
    private boolean isLibraryFolder = false;

    /**
     * Answers libvlc's login prompts: the stored or guest login first (NetworkLoginManager), else
     * the one typed in AuthenticationDialog. A posted login counts as authenticated only once a
     * listing succeeds (authenticateLogin), so a refused one is not posted forever.
     */
    private final Dialog.Callbacks loginCallbacks = new Dialog.Callbacks() {
        @Override
        public void onDisplay(final Dialog.LoginDialog dialog) {
            // The root share and folders below it go through different NetworkLoginManager checks.
            // A true result means the manager has already answered the prompt. Its stored Login is
            // then marked unauthenticated until a listing succeeds.
            if (currentURI.equals(ROOT_URI) ? NetworkLoginManager.authenticateRootUri(dialog) : NetworkLoginManager.authenticateChildUri(dialog)) {
                ((Login) NetworkLoginManager.getData(currentURI)).setLoginAuthenticated(false);
            } else if (isAdded()) {
                AuthenticationDialog authDialog = AuthenticationDialog.newInstance(new OnCredentialsEntered() {
                    @Override
                    public void onCredentialsEntered(String userName, String password, String domain) {
                        // Any Login already stored for currentURI is replaced, so a retyped
                        // password overrides an earlier one.
                        NetworkLoginManager.storeData(currentURI, new Login());
                        Login login = (Login) NetworkLoginManager.getData(currentURI);
                        login.setUserName(domain.isEmpty() ? userName : domain + ";" + userName);
                        login.setPassword(password);
                        login.setLoginAuthenticated(false);
                        dialog.postLogin(login.getUserName(), login.getPassword(), true);
                    }

                    @Override
                    public void onCredentialDialogCancelled() {
                        dialog.dismiss();
                    }
                });
                // Only OK or Cancel answers libvlc, so back and outside touches don't close it.
                authDialog.setCancelable(false);
                // The libvlc request keeps the form as its context object, so onCanceled can find
                // and close it.
                dialog.setContext(authDialog);
                authDialog.show(getChildFragmentManager(), "login");
            } else {
                // With no screen to ask on, the request is dismissed so libvlc does not keep
                // waiting for an answer.
                dialog.dismiss();
            }
        }

        @Override
        public void onCanceled(Dialog dialog) {
            // libvlc can cancel a request after this fragment's state is saved, so the form is
            // closed with dismissAllowingStateLoss.
            if (dialog.getContext() instanceof AuthenticationDialog) {
                ((AuthenticationDialog) dialog.getContext()).dismissAllowingStateLoss();
            }
        }
    };

    /**
     * Sets the media, browser and favourite that the empty constructor leaves unset, and points
     * the shared ROOT_URI and currentURI at this share's root.
     */
    public static NetworkBrowserFragment newInstance(Media m,NetworkFav networkFav,NetworkFragment parentReference)
    {
        NetworkBrowserFragment fragment = new NetworkBrowserFragment();
        fragment.media = m;
        fragment.networkFav = networkFav;
        fragment.mediaWrapper = new MediaWrapper(m);
        // The browser reports results through the inherited eventListener.
        fragment.mediaBrowser = new MediaBrowser(VLCInstance.get(), fragment.eventListener);
        ROOT_URI = fragment.mediaWrapper.getUri();
        currentURI = ROOT_URI;
        fragment.parentReference = parentReference;
        return fragment;
    }


    public MediaWrapper getMediaWrapper()
    {
        return mediaWrapper;
    }

    public void setMediaWrapper(MediaWrapper mediaWrapper)
    {
        this.mediaWrapper = mediaWrapper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Dialog.setCallbacks applies to the whole shared VLC instance, so login prompts go to the
        // most recently created browser fragment.
        Dialog.setCallbacks(VLCInstance.get(), loginCallbacks);
    }

    @Override
    public void onFolderTap(Folder folder) {
        super.onFolderTap(folder);
    }

    @Override
    public void fetchItemList()
    {
        fetchNetworkList();
    }

    @Override
    protected void authenticateLogin()
    {
        // Does nothing once NetworkLoginManager reports the login as authenticated. A stored Login
        // is copied into the favourite and marked authenticated, so later listings skip this
        // block.
        if (!NetworkLoginManager.isLoginAuthenticated())
        {
            Login login = (Login) NetworkLoginManager.getData(currentURI);

            if (login != null)
            {
                networkFav.setServerUserName(login.getUserName());
                networkFav.setServerPassword(login.getPassword());
                login.setLoginAuthenticated(true);
            }
            else
            {
                // With no stored Login, a favourite that already has a database id is left
                // untouched. Only a new share with no login, such as a guest share, goes on to be
                // saved.
                if (networkFav.getId() != null)
                {
                    return;
                }
            }
            networkFav.setFavorite(true);
            // The lookup is by server URI string. A URI not yet in the database is saved and moved
            // into the parent's favourites, and a known one only has its new values saved.
            if (!DBHandler.getInstance().networkFavExists(networkFav.getServerURI().toString()))
            {
                networkFav.save();
                parentReference.moveToFavorite(networkFav);

            }
            else
            {
                networkFav.save();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // This count is what onStop checks before offering the review dialog.
        PreferenceUtils.getInstance().increaseSeenVideoCount(context);
        // The stored count cycles 0→1, 1→2, then at 2 an ad is shown and the count goes back to 0.
        int count = PreferenceBL.getInstance().getOpenNetworkCount(context);
        // Show an interstitial ad every third time a network location is opened
        if(count >= 2)
        {
            AdManager.showInterstialAd(context);
            PreferenceBL.getInstance().setOpenNetworkCount(context,0);
        }
        else
        {
            count += 1;
            PreferenceBL.getInstance().setOpenNetworkCount(context,count);
        }
        return view;
    }

    @Override
    public void initializeRootFolder()
    {
        if (mediaWrapper != null)
        {
            // Without a media wrapper the root folder has an empty title and location, so
            // currentFolder is never null after this.
            rootFolder = new Folder(mediaWrapper.getTitle(), mediaWrapper.getLocation());
        }
        else
        {
            rootFolder = new Folder("", "");
        }
        currentFolder = rootFolder;
    }

    @Override
    protected void manageRefreshListener()
    {
        if (swipeContainer != null)
        {
            swipeContainer.setOnRefreshListener(() -> {
                fetchNetworkList();
              // The spinner stops after 500 ms whether or not the fetch has finished, since
              // fetchNetworkList is not waited on.
              new Handler().postDelayed(() -> swipeContainer.setRefreshing(false), 500);

            });
        }
    }


    @Override
    public void onStop()
    {
        super.onStop();
        ((FileManagerActivity) context).setActionBarTitle("Network");

        // The browser is released on every stop, and the action bar title is set back to "Network"
        // for the screen underneath.
        releaseBrowser();

        if(context != null && PreferenceUtils.getInstance().showFriendlyReviewDialog(context))
        {
            // Resetting the count restarts the wait before the next review prompt.
            PreferenceUtils.getInstance().resetSeenVideoCount(context);
            ((FileManagerActivity) context).manageUpgrade();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the title of the folder being browsed.
        if(currentFolder != null)
        {
            ((FileManagerActivity) context).setActionBarTitle(currentFolder.getTitle());
        }
        ((BaseActivity) context).hideAddButton();
        ((FileManagerActivity) getActivity()).setHideAllMenu(true);
        // Rebuilds the options menu so the hide-all flag set just before takes effect.
        getActivity().invalidateOptionsMenu();
    }
}
