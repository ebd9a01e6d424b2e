/*
 * Shows one list of network sources: fixed entry rows, saved shares from DBHandler, and shares
 * found by a libVLC MediaBrowser scan, all held in sharedNetworks and drawn by one
 * NetworkListAdapter. onCreateView builds the header rows, binds the adapter and starts discovery.
 * The browser's callbacks add or remove discovered rows, and the popup-menu and dialog callbacks
 * move rows into or out of the saved block. A connectivity subscription opened in onCreate clears
 * the discovered rows and inserts a "Wifi Disabled" row when the network drops, and removes that
 * row when it comes back. favServerIndex tracks the row of the "Discovered" header and
 * wifiDisableIndex the slot right after it, so every insert or delete above that header must
 * adjust them.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bo.NetworkFav;
import com.obroria.playerxtreme.model.util.AndroidDevices;
import com.obroria.playerxtreme.model.util.VLCInstance;
import com.obroria.playerxtreme.presentation.activities.BaseActivity;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.adapters.NetworkListAdapter;
import com.obroria.playerxtreme.presentation.fragments.network.NetworkBrowserFragment;
import com.obroria.playerxtreme.presentation.fragments.network.NetworkServerDialog;
import com.obroria.playerxtreme.presentation.interfaces.NetworkServerAdded;
import com.obroria.playerxtreme.presentation.interfaces.OnServerItemPopupMenuAction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.util.MediaBrowser;

public class NetworkFragment extends AbstractFragment {

    public static boolean serverClear = false;
    private RecyclerView sharedNetworksList = null;
    private MediaBrowser mediaBrowser = null;
    private MediaBrowser.EventListener eventListener = null;
    /**
     * Media objects for discovered shares, kept alongside their rows so duplicates can be found by
     * scheme and title and removals matched by URI.
     */
    private ArrayList<Media> mediaServerList = new ArrayList<>();
    private NetworkListAdapter sharedNetworksAdapter;
    /**
     * Backing list of the adapter, in row order: fixed rows 0 to 3, the optional "Saved Shares"
     * header and its favourites, the "Discovered" header, then discovered shares or the "Wifi
     * Disabled" row.
     */
    private List<NetworkFav> sharedNetworks = new ArrayList<>();
    /**
     * Starts as the same list object as sharedNetworks, and the two fields are only ever assigned
     * from each other, so "sharedNetworks = allServers" keeps the adapter on the list it was built
     * with.
     */
    private List<NetworkFav> allServers = sharedNetworks;
    /**
     * Index of the "Discovered" header: 4 with no favourites, or 5 plus the number of favourites;
     * for example, 2 favourites put the header at 7.
     */
    private int favServerIndex = 0;
    /**
     * Row index of the "Wifi Disabled" placeholder, or -1 when none is shown; because it is
     * static, every instance shares it.
     */
    public static int wifiDisableIndex = -1;
    /**
     * Subscription made in connectivityChanged and disposed in onDestroy.
     */
    private Disposable connectivityDisposable = null;

    public static NetworkFragment newInstance() {
        return new NetworkFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing here rather than in onCreateView keeps one connectivity subscription for the
        // fragment's whole life, even when its view is rebuilt.
        connectivityChanged();
    }

    /**
     * Creates the listener once, and a MediaBrowser only when none exists; since onBrowseEnd
     * releases the browser, the next call from onCreateView starts a fresh scan while rows found
     * earlier stay in the list.
     */
    private void startDiscovery() {
        if (eventListener == null) {
            eventListener = new MediaBrowser.EventListener() {
                @Override
                public void onMediaAdded(int index, Media media) {
                    Log.i("MediaAded", "" + media.getMeta(Media.Meta.Title) + " : " + media.getUri());
                    NetworkFav favItem = new NetworkFav();
                    // Rejects media that is already listed, already saved as a favourite, or
                    // lacking a URI, scheme or title, so each share appears once.
                    if (serverAlreadyAdded(media)) {
                        return;
                    }
                    String serverurl = media.getUri().toString();
                    if (Uri.EMPTY.equals(media.getUri()) || media.getUri().getScheme() == null) {
                        return;
                    }
                    String domain = media.getMeta(Media.Meta.Title);
                    if (domain == null || domain.isEmpty() || media.getUri().toString().isEmpty()) {
                        return;
                    }
                    try {
                        favItem.setServerName(domain);
                        favItem.setServerURI(serverurl);
                        favItem.setServerIpAddress(media.getUri());
                        // Both lists are changed under the same two locks, taken in a fixed order,
                        // so the media list and the rows stay in step; the new row goes after the
                        // "Discovered" header at the end of the list.
                        synchronized (sharedNetworks) {
                            synchronized (mediaServerList) {
                                mediaServerList.add(media);
                                sharedNetworks.add(favItem);
                            }
                        }
                        notifySharedAdapter();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMediaRemoved(int index, Media media) {
                    removeMediaFromServerList(media.getUri());
                }

                @Override
                public void onBrowseEnd() {
                    // Releasing at the end of a scan lets startDiscovery build a new browser next
                    // time.
                    releaseBrowser();
                }
            };
        }
        if (mediaBrowser == null) {
            mediaBrowser = new MediaBrowser(VLCInstance.get(), NetworkFragment.this.eventListener);
            mediaBrowser.discoverNetworkShares();
        }
    }

    /**
     * Nulls the field after release, so startDiscovery can create a new browser and a second call
     * here does nothing.
     */
    public void releaseBrowser() {
        if (mediaBrowser != null) {
            mediaBrowser.release();
            mediaBrowser = null;
        }
    }

    /**
     * Drops the Media entries with an equal URI and the rows whose stored URI string equals the
     * URI's string form, then refreshes the adapter; a null URI changes nothing.
     */
    private void removeMediaFromServerList(Uri uri) {
        if (uri == null) {
            return;
        }
        for (int p = 0; p < mediaServerList.size(); p++) {
            if (mediaServerList.get(p).getUri().equals(uri)) {
                mediaServerList.remove(p);
            }
        }
        for (int x = 0; x < sharedNetworks.size(); x++) {
            if (sharedNetworks.get(x).getServerURI().equals(uri.toString())) {
                sharedNetworks.remove(x);
            }
        }
        notifySharedAdapter();
    }

    /**
     * Returns true, meaning skip, for media with no URI, scheme or title, or whose getters throw.
     * A listed media counts as a match when it has the same Uri object, or the same scheme and the
     * same title. Last, the URI string is checked against the saved favourites in the database.
     */
    private boolean serverAlreadyAdded(Media media) {
        try {
            if (media.getUri() == null || media.getUri().getScheme() == null || media.getMeta(Media.Meta.Title) == null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        for (Media m : this.mediaServerList) {
            // Listed entries with missing parts can't be compared and are passed over.
            if (m.getUri() == null || m.getUri().getScheme() == null || m.getMeta(Media.Meta.Title) == null) {
                continue;
            }
            if (m.getUri() == media.getUri()) {
                return true;
            }
            if (m.getUri().getScheme().equals(media.getUri().getScheme())) {
                if (m.getMeta(Media.Meta.Title).equals(media.getMeta(Media.Meta.Title))) {
                    return true;
                }
            }
        }
        return DBHandler.getInstance().networkFavExists(media.getUri().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_network_fragment, container, false);
        // The header rows and the "Wifi Disabled" row are built only on the first view creation,
        // so discovered and favourite rows, and that row, are kept when the view is recreated.
        if (sharedNetworks.isEmpty()) {
            populateHeaders();
            if (!AndroidDevices.hasWifiConnection()) {

                // The placeholder goes right after the "Discovered" header; for example, index 5
                // when having no favourites put the header at 4.
                wifiDisableIndex = favServerIndex + 1;
                NetworkFav favItem = new NetworkFav();
                favItem.setServerURI("wifi://Wifi Disabled");
                favItem.setServerName("Wifi Disabled");
                sharedNetworks.add(wifiDisableIndex, favItem);
            }
        }

        sharedNetworksList = rootView.findViewById(R.id.rv_Network_shared);
        sharedNetworksList.setHasFixedSize(true);
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        sharedNetworksList.setLayoutManager(recyclerViewLayoutManager);
        ((BaseActivity) context).setonAddButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host activity's add button opens the server dialog with an empty NetworkFav,
                // so it is filled in as a new server.
                showAddServerDialog(new NetworkFav());
            }
        });
        invokeAdapter();
        startDiscovery();
        notifySharedAdapter();
        return rootView;
    }

    /**
     * Builds the adapter only on the first call, over the sharedNetworks list itself, so later
     * edits to that list show after a notify; each new RecyclerView is attached to this same
     * adapter.
     */
    private void invokeAdapter() {
        if (sharedNetworksAdapter == null) {
            sharedNetworksAdapter = new NetworkListAdapter(sharedNetworks, getActivity(), getChildFragmentManager(), this, new OnServerItemPopupMenuAction() {

                @Override
                public void onEditServer(NetworkFav networkFav) {
                    showAddServerDialog(networkFav);
                    notifySharedAdapter();
                }

                @Override
                public void onDeleteServer(NetworkFav networkFav) {
                    // Deletes the saved share from storage, removes its row and moves the
                    // "Discovered" header index up by one.
                    networkFav.delete();
                    sharedNetworks.remove(networkFav);
                    favServerIndex--;
                    // favServerIndex reaching 5 means the saved block is now empty. With one
                    // favourite the "Discovered" header sat at 6; after the delete it is 5, so the
                    // "Saved Shares" header at index 4 is removed and the "Discovered" header is
                    // back at 4.
                    if (favServerIndex == 5) {
                        --favServerIndex;
                        sharedNetworks.remove(favServerIndex);
                    }
                    notifySharedAdapter();
                }

                @Override
                public void onMoveToFavorite(NetworkFav networkFav) {
                    moveToFavorite(networkFav);
                }

            });
        }
        sharedNetworksList.setAdapter(sharedNetworksAdapter);
        notifySharedAdapter();
    }

    /**
     * Rebuilds the rows from scratch: four fixed rows at 0 to 3; then, if the database holds
     * favourites, the "Saved Shares" header and those favourites; then the "Discovered" header,
     * whose index is stored in favServerIndex. Discovered and placeholder rows are lost.
     */
    private void populateHeaders() {
        sharedNetworks.clear();
        NetworkFav favItem = new NetworkFav();
        favItem.setServerURI("header://Direct Connect");
        favItem.setServerName("Add Files");
        sharedNetworks.add(favItem);
        NetworkFav favItemUSB = new NetworkFav();
        favItemUSB.setServerName("Via USB");
        favItemUSB.setServerURI("usb://via USB");
        sharedNetworks.add(favItemUSB);
        NetworkFav favItemPCNAS = new NetworkFav();
        favItemPCNAS.setServerName("From PC/NAS");
        favItemPCNAS.setServerURI("pcnas://via PCNAS");
        sharedNetworks.add(favItemPCNAS);
        NetworkFav favItemURL = new NetworkFav();
        favItemURL.setServerName("Via URL");
        favItemURL.setServerURI("url://via URL");
        sharedNetworks.add(favItemURL);
        List<NetworkFav> favList = DBHandler.getInstance().getNetworkFavoritesList();
        if (favList.size() > 0) {
            NetworkFav favItemFavorites = new NetworkFav();
            favItemFavorites.setServerURI("header://Network Favorites");
            favItemFavorites.setServerName("Saved Shares");
            sharedNetworks.add(favItemFavorites);
            sharedNetworks.addAll(favList);
            // The size before the "Discovered" header is appended is that header's index; for
            // example, 4 fixed rows, 1 header and 2 favourites give 7.
            favServerIndex = sharedNetworks.size();
        } else {
            // With no favourites, the "Discovered" header lands right after the four fixed rows.
            favServerIndex = 4;
        }
        NetworkFav favItemDiscovered = new NetworkFav();
        favItemDiscovered.setServerURI("header://Discovered");
        favItemDiscovered.setServerName("Discovered");
        sharedNetworks.add(favItemDiscovered);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With Wi-Fi back on resume, a leftover placeholder is removed. The index is
        // bounds-checked and the row's name confirmed, so no other row is dropped if the list has
        // changed.
        if (AndroidDevices.hasWifiConnection()) {
            if (wifiDisableIndex != -1) {
                if (sharedNetworks != null && wifiDisableIndex < sharedNetworks.size() && wifiDisableIndex > 0) {
                    if (sharedNetworks != null && sharedNetworks.size() > 0 && sharedNetworks.get(wifiDisableIndex).getServerName().equalsIgnoreCase("Wifi Disabled")) {
                        sharedNetworks.remove(wifiDisableIndex);
                        wifiDisableIndex = -1;
                        sharedNetworks = allServers;
                        notifySharedAdapter();
                    }
                }
            }
        }
        // While a share is being browsed in a child fragment, the resume is forwarded to it under
        // the tag "BrowseNetwork"; otherwise this screen sets the action bar title and hides the
        // host's menus.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().findFragmentByTag("BrowseNetwork").onResume();
        } else {
            setActionBarTitle();
            if (getActivity() != null) {
                ((FileManagerActivity) getActivity()).enableMenu(false);
                ((FileManagerActivity) getActivity()).enableLibraryMenu(false);
                ((FileManagerActivity) getActivity()).setHideAllMenu(true);
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * Handles back navigation inside a browsed share. It returns true when the child browser
     * handles it, either by moving to a parent folder or, with no parent left, by being popped,
     * after which the add button is shown again. It returns false to let the caller handle back.
     */
    public boolean popChild() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            boolean isMorePath = ((NetworkBrowserFragment) getChildFragmentManager().findFragmentByTag("BrowseNetwork")).populateParentData();
            if (!isMorePath) {
                getChildFragmentManager().popBackStack();
                ((BaseActivity) context).showAddButton();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onBackButtonPressed() {
        super.onBackButtonPressed();
    }

    private void setActionBarTitle() {
        if (getActivity() != null) {
            ((FileManagerActivity) getActivity()).setActionBarTitle("Network");
        }
    }

    /**
     * Moves a row into the saved block: it removes the row, stores it through DBHandler and
     * inserts the returned item at the end of the favourites.
     */
    public void moveToFavorite(NetworkFav networkFav) {
        Media media = new Media(VLCInstance.get(), Uri.parse(networkFav.getServerURI()));
        sharedNetworks.remove(networkFav);
        NetworkFav favoriteItem = DBHandler.getInstance().storeFavoriteItem(media, networkFav.getServerURI(), networkFav.getServerName());
        // With no saved block yet, the "Saved Shares" header is inserted at 4, pushing the
        // "Discovered" header to 5.
        if (favServerIndex == 4) {
            NetworkFav favItem = new NetworkFav();
            favItem.setServerURI("header://Network Favorites");
            favItem.setServerName("Saved Shares");
            sharedNetworks.add(favServerIndex, favItem);
            favServerIndex++;
        }
        try {
            // The slot is n + 4 for a stored favourite count n. With n = 1 the item goes to 5,
            // just under the header at 4, and favServerIndex then becomes 6, the shifted
            // "Discovered" header. If the slot is past the end of the list, the insert and refresh
            // are skipped.
            favServerIndex = DBHandler.getInstance().getNetworkFavoritesCount() + 4;
            sharedNetworks.add(favServerIndex, favoriteItem);
            favServerIndex++;
            notifySharedAdapter();
            sharedNetworksAdapter.notifyDataSetChanged();
        } catch (IndexOutOfBoundsException ex) {
        }
    }

    @Override
    public void refreshOnSort() {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Does nothing until invokeAdapter has built the adapter.
     */
    public void notifySharedAdapter() {
        if (sharedNetworksAdapter != null) {
            sharedNetworksAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Watches connectivity on the io scheduler and handles each change on the main thread, since
     * the handlers change the adapter's list.
     */
    public void connectivityChanged() {

        Log.v("HelloAbcResult", "OnConnectivity Changes Called");


        connectivityDisposable = ReactiveNetwork.observeNetworkConnectivity(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connectivity -> {
                    // On disconnect, the list is rebuilt to the headers and favourites only, and
                    // the "Wifi Disabled" row is placed right after the "Discovered" header.
                    if (connectivity.state() == NetworkInfo.State.DISCONNECTED) {
                        wifiDisableIndex = favServerIndex + 1;
                        Log.v("ReactivieWifio", "Wifi Disable");
                        removeAllServers();
                        NetworkFav favItem = new NetworkFav();
                        favItem.setServerURI("wifi://Wifi Disabled");
                        favItem.setServerName("Wifi Disabled");
                        sharedNetworks.add(wifiDisableIndex, favItem);
                        notifySharedAdapter();

                    } else if (connectivity.state() == NetworkInfo.State.CONNECTED) {
                        Log.v("ReactivieWifio", "Wifi Enable : " + wifiDisableIndex);
                        // On reconnect, the placeholder is removed only if it is still at the
                        // recorded index with the expected name.
                        if (wifiDisableIndex != -1) {
                            if (wifiDisableIndex < sharedNetworks.size()) {
                                Log.v("ReactivieWifio", "Wifi Enable Name : " + sharedNetworks.get(wifiDisableIndex).getServerName());

                                if (sharedNetworks.get(wifiDisableIndex).getServerName().equalsIgnoreCase("Wifi Disabled")) {
                                    sharedNetworks.remove(wifiDisableIndex);
                                    wifiDisableIndex = -1;
                                    sharedNetworks = allServers;
                                    notifySharedAdapter();
                                }
                            }
                        }
                    }

                });

    }

    /**
     * Clears the shared list in place, so the adapter keeps the same list object, clears the media
     * list too, then rebuilds the header rows.
     */
    private void removeAllServers() {
        allServers = sharedNetworks;
        allServers.clear();
        mediaServerList.clear();
        populateHeaders();
        notifySharedAdapter();
    }


    /**
     * Opens the add or edit dialog for the given server; its callbacks keep the list and both
     * indexes in step with the change made in the dialog.
     */
    public void showAddServerDialog(NetworkFav networkFav) {
        FragmentManager fragmentManager = getFragmentManager();
        NetworkServerDialog serverDialog = NetworkServerDialog.getInstance();
        serverDialog.setServer(networkFav, new NetworkServerAdded() {
            @Override
            public void onServerDetailsChanged(NetworkFav server) {
                // The server is saved before moveToFavorite stores it as a favourite and inserts
                // its row.
                server.save();

                moveToFavorite(server);
                // The placeholder slot is just after the "Discovered" header, which
                // moveToFavorite has shifted to favServerIndex.
                wifiDisableIndex = favServerIndex + 1;

                sharedNetworksAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFavouriteServerDelete(NetworkFav server) {
                server.delete();
                // Same index bookkeeping as the popup menu's delete: there is one fewer saved row,
                // and the "Saved Shares" header is removed once the block is empty.
                if (sharedNetworks.contains(server)) {
                    sharedNetworks.remove(server);
                    favServerIndex--;
                    if (favServerIndex == 5) {
                        --favServerIndex;
                        sharedNetworks.remove(favServerIndex);
                    }
                    Log.v("helloAbcFavIndexIs", "" + favServerIndex);
                    // The "Wifi Disabled" row moves up with the "Discovered" header, whose
                    // slot favServerIndex is again.
                    wifiDisableIndex = favServerIndex + 1;
                    notifySharedAdapter();
                }
            }

            @Override
            public void onServerDelete(NetworkFav server) {
                server.delete();
                // Unlike the favourite delete, this leaves favServerIndex unchanged.
                if (sharedNetworks.contains(server)) {
                    sharedNetworks.remove(server);
                    notifySharedAdapter();

                }
            }

            @Override
            public void OverWriteServer(NetworkFav server) {
                // Only the row is removed; nothing is deleted from storage here.
                if (sharedNetworks.contains(server)) {
                    sharedNetworks.remove(server);
                }
                notifySharedAdapter();
            }
        });
        serverDialog.show(fragmentManager, "fragment_add_server");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops discovery and ends the connectivity subscription, so neither calls into this
        // fragment after it is destroyed.
        releaseBrowser();
        connectivityDisposable.dispose();
    }
}
