/*
 * Dialog fragment that inflates a server-info layout and keeps a handle to its list view, filled
 * in once the framework calls onCreateView.
 */
package com.obroria.playerxtreme.presentation.fragments.network;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bo.NetworkFav;
import com.obroria.playerxtreme.presentation.fragments.BaseDialogFragment;

import org.videolan.libvlc.Media;

public class NetworkServerInfoDialog extends BaseDialogFragment {
    private String serverPath = "";
    private String serverTitle = "";
    private String serverAddress = "";
    private String serverType = "";

    public static final String KEY_PATH = "Path";
    public static final String KEY_TITLE = "Title";
    public static final String KEY_ADDRESS = "Address";
    public static final String KEY_TYPE = "";


    /**
     * Stays null until onCreateView runs, so any code touching it earlier sees null.
     */
    private ListView lvServerInfo = null;


    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must stay
     * public and take no arguments.
     */
    public NetworkServerInfoDialog() {}




    public void setServerDetails(Media media) {

    }


    public void setServerDetails(NetworkFav networkFav) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching to the fragment machinery, while the
        // container still lets the layout root's parameters apply.
        View view = inflater.inflate(R.layout.layout_server_info_dialog, container, false);
        lvServerInfo = view.findViewById(R.id.lv_server_info);


        return view;
    }
}
