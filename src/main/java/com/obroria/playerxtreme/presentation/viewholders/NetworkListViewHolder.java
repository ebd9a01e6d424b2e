/*
 * Binds one network server entry in a list: setContent picks the icon, labels and click handlers
 * from the server's scheme and name. Tapping the row opens the add-server dialog for "pcnas",
 * pushes a USB or stream-URL fragment onto the activity for "usb" and "url", and otherwise opens a
 * NetworkBrowserFragment on the server URI through the fragment manager passed in. The info icon
 * opens the same dialog filled with this server. The USB and URL paths cast the context to
 * FileManagerActivity. showOptions builds a popup that reports delete, edit and favorite actions
 * to the OnServerItemPopupMenuAction given at construction.
 */
package com.obroria.playerxtreme.presentation.viewholders;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bo.NetworkFav;
import com.obroria.playerxtreme.model.util.VLCInstance;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.fragments.NetworkFragment;
import com.obroria.playerxtreme.presentation.fragments.network.NetworkBrowserFragment;
import com.obroria.playerxtreme.presentation.fragments.network.StreamUrlFragment;
import com.obroria.playerxtreme.presentation.fragments.network.USBTransferFragment;
import com.obroria.playerxtreme.presentation.interfaces.OnServerItemPopupMenuAction;
import com.obroria.playerxtreme.presentation.views.ItemPopupMenu;

import org.videolan.libvlc.Media;

public class NetworkListViewHolder extends RecyclerView.ViewHolder {


    Context context;

    TextView serverType;
    TextView serverName;
    TextView serverScheme;
    View view = null;
    ImageView ivMore = null;
    NetworkFragment reference = null;
    ImageView networkthumbnail;
    OnServerItemPopupMenuAction popupMenuAction;
    /**
     * currentFragment backs both dialog paths; popupMenuAction may be null, which the popup
     * handler checks before each call.
     */
    public NetworkListViewHolder(View v, Context context, NetworkFragment currentFragment, OnServerItemPopupMenuAction popupMenuAction) {
        super(v);
        view = v;
        this.context = context;
        this.reference = currentFragment;
        networkthumbnail = v.findViewById(R.id.iv_server_thumbnail);
        serverType = view.findViewById(R.id.tv_server_type);
        serverName = view.findViewById(R.id.tv_server_name);
        serverScheme = view.findViewById(R.id.tv_server_scheme);
        ivMore = view.findViewById(R.id.iv_info);
        this.popupMenuAction = popupMenuAction;
    }

    public void setContent(final NetworkFav server, final int position, final FragmentManager fragmentManager) {


        // serverType gets the server name, not the scheme, when the scheme is non-empty, and is
        // hidden otherwise.
        if(server.getServerScheme()!=null && !server.getServerScheme().equals(""))
            serverType.setText(server.getServerName());
        else
            serverType.setVisibility(View.GONE);
        // Reset to visible first because the browser, url, usb and pcnas branches hide it and a
        // recycled holder may have hidden it for another server.
        ivMore.setVisibility(View.VISIBLE);
        // UPnP and FTP servers get a brand icon from a lowercase substring match on the name,
        // checked in this order, so a name containing both "kodi" and "ps3" gets the Kodi icon; no
        // match falls back to the local server icon.
        if (server.getServerScheme()!=null && (server.getServerScheme().equals("upnp") || server.getServerScheme().equals("ftp") )) {
            if(server.getServerName().toLowerCase().contains("plex media server")){
                networkthumbnail.setImageResource(R.drawable.plex_server_icon);
            } else if(server.getServerName().toLowerCase().contains("serviio")){
                networkthumbnail.setImageResource(R.drawable.ic_servio_server_icon);
            } else if(server.getServerName().toLowerCase().contains("kodi")){
                networkthumbnail.setImageResource(R.drawable.kodi_server_icon);
            }
            else if(server.getServerName().toLowerCase().contains("ps3")){
                networkthumbnail.setImageResource(R.drawable.ps3_server_icon);
            }
            else if(server.getServerName().toLowerCase().contains("playon")){
                networkthumbnail.setImageResource(R.drawable.playon_server_icon);
            }
            else{
                networkthumbnail.setImageResource(R.drawable.local_server_icon);
            }

        } else if (server.getServerScheme()!=null && server.getServerScheme().equals("browser")) {

            // These four schemes each hide the info icon; "browser" is matched case-sensitively,
            // while url, usb and pcnas ignore case.
            networkthumbnail.setImageResource(R.drawable.network_browser_tutorial_icon);

            ivMore.setVisibility(View.GONE);
        }else if (server.getServerScheme()!=null && server.getServerScheme().equalsIgnoreCase("url")) {

            networkthumbnail.setImageResource(R.drawable.ic_url_icon);

            ivMore.setVisibility(View.GONE);
        }else if (server.getServerScheme()!=null && server.getServerScheme().equalsIgnoreCase("usb")) {

            networkthumbnail.setImageResource(R.drawable.ic_usb);

            ivMore.setVisibility(View.GONE);
        }else if (server.getServerScheme()!=null && server.getServerScheme().equalsIgnoreCase("pcnas")) {

            networkthumbnail.setImageResource(R.drawable.ic_via_pc_nas);

            ivMore.setVisibility(View.GONE);
        } else {
            // A null scheme or any scheme not matched above gets the SMB icon.
            networkthumbnail.setImageResource(R.drawable.ic_smb_server_icon);
        }
        // Both views carry the adapter position in their tags.
        view.setTag(position);
        ivMore.setTag(position);
        // A null scheme has no label to show.
        if(server.getServerScheme()==null || server.getServerScheme().equalsIgnoreCase("url") || server.getServerScheme().equalsIgnoreCase("usb") || server.getServerScheme().equalsIgnoreCase("pcnas")) {
            serverScheme.setVisibility(View.GONE);
        }else {
            // Any other scheme is shown upper-cased, so "upnp" appears as "UPNP".
            serverScheme.setText(server.getServerScheme().toUpperCase());
            serverScheme.setVisibility(View.VISIBLE);
        }
        Log.v("serverIPis",server.getServerIpAddress()+" : "+server.getServerURI());
        // A null or empty IP hides the name view; otherwise the IP is shown after a dash
        // separator.
        if(server.getServerIpAddress()!=null && !server.getServerIpAddress().isEmpty()){
            serverName.setVisibility(View.VISIBLE);
            serverName.setText( " - " + server.getServerIpAddress());
        }else
            serverName.setVisibility(View.GONE);
        // The tap checks use case-sensitive equals, unlike the icon branches, so a scheme "URL"
        // shows the URL icon but on tap goes to the network browser branch.
        view.setOnClickListener(v -> {

            if (server.getServerScheme() != null && server.getServerScheme().equals("pcnas")) {

                // A blank NetworkFav opens the dialog to add a new server rather than edit this
                // one.
                reference.showAddServerDialog(new NetworkFav());

            } else    if(server.getServerScheme()!=null && server.getServerScheme().equals("usb")){

                ((FileManagerActivity)context).hideAddButton();
                ((FragmentActivity)context).getSupportFragmentManager().beginTransaction().add(R.id.rlt_chanel_content, new USBTransferFragment(),"USBTransferFragment").addToBackStack("USBTransferFragment").commit();
            }
            else if(server.getServerScheme() !=null && server.getServerScheme().equals("url")) {

                ((FileManagerActivity)context).hideAddButton();
                ((FragmentActivity)context).getSupportFragmentManager().beginTransaction().add(R.id.rlt_chanel_content, new StreamUrlFragment(),"StreamUrlFragment")
                        .addToBackStack("StreamUrlFragment").commit();

            }
            else{

                // Reached for any other scheme, null included: a libVLC Media is built on the
                // parsed server URI and the fragment is added to network_content through the
                // fragment manager passed to setContent, not the activity's.
                NetworkBrowserFragment browserFragment = NetworkBrowserFragment.newInstance(new Media(VLCInstance.get(), Uri.parse(server.getServerURI())),server,reference);
                // The browser shows the server name as its title instead of the raw URI.
                browserFragment.getMediaWrapper().setDisplayTitle(server.getServerName());
                fragmentManager.beginTransaction().add(R.id.network_content, browserFragment,"BrowseNetwork").addToBackStack("BrowseNetwork").commit();

            }

        });
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes this server, not a blank one, so the dialog works on the existing entry.
                reference.showAddServerDialog(server);
            }
        });
    }

    /**
     * Needs a non-null scheme, since equals is called on it. The popup comes from a shared
     * ItemPopupMenu instance, and its items are shown or hidden from the favorite flag and whether
     * the scheme is exactly "upnp".
     */
    private void showOptions(View v, NetworkFav server){

        boolean isUPnPServer = server.getServerScheme().equals("upnp");
        ItemPopupMenu serverPopupMenu = ItemPopupMenu.getInstance();
        serverPopupMenu.initializePopupMenu(context,R.menu.server_popup_menu,v, Gravity.CENTER);
        serverPopupMenu.setItemsVisibility(server.isFavorite(),isUPnPServer);
        ItemPopupMenu.getPopUpMenu().setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                switch (menuItem.getItemId()){

                    case R.id.action_delete_server:
                        // The favorite flag is changed before the callback so the listener sees
                        // the new value; with no listener the server is left untouched.
                        if(popupMenuAction!=null){
                            server.setFavorite(false);
                            popupMenuAction.onDeleteServer(server);
                        }
                        break;
                    case R.id.action_edit_server:
                        if(popupMenuAction!=null){
                            popupMenuAction.onEditServer(server);
                        }

                        break;
                    case R.id.action_move_favorite:
                        if(popupMenuAction!=null){
                            server.setFavorite(true);
                            popupMenuAction.onMoveToFavorite(server);
                        }
                        break;
                }

                // Returns false for every item, reporting the click as not consumed.
                return false;
            }
        });
        serverPopupMenu.showPopupMenu();
    }
}
