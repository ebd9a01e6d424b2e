/*
 * Shows network servers in a RecyclerView, with three row kinds chosen by each NetworkFav's server
 * scheme. A "header" scheme gives a section title row, a "wifi" scheme gives a Wi-Fi status row,
 * and any other scheme gives a server row. Server rows are bound by NetworkListViewHolder, which
 * also receives the fragment, the popup-menu callback and the child fragment manager. The list is
 * held by reference, so a caller that changes it must then call notifyChange or another notify
 * method.
 */
package com.obroria.playerxtreme.presentation.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bo.NetworkFav;
import com.obroria.playerxtreme.model.util.AndroidDevices;
import com.obroria.playerxtreme.model.util.Util;
import com.obroria.playerxtreme.presentation.fragments.NetworkFragment;
import com.obroria.playerxtreme.presentation.interfaces.OnServerItemPopupMenuAction;
import com.obroria.playerxtreme.presentation.viewholders.NetworkListViewHolder;

import java.util.ArrayList;
import java.util.List;

public class NetworkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<NetworkFav> listNetworks;
    private Context context;
    FragmentManager childFragmentManager = null;
    private ProgressBar pbMediaDiscover = null;
    OnServerItemPopupMenuAction popupAction;
    NetworkFragment reference;

    public NetworkListAdapter(List<NetworkFav> listNetworks, Context context,FragmentManager childFragmentManager,NetworkFragment reference,OnServerItemPopupMenuAction popupAction) {
        this.listNetworks = listNetworks;
        this.context = context;
        this.popupAction = popupAction;
        this.childFragmentManager=childFragmentManager;
        this.reference=reference;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view type values come from getItemViewType: 1 is the header, 2 is the Wi-Fi
            // status row, and any other value is a server row.
            if (viewType == 1) {
                View v = LayoutInflater.from(context).inflate(R.layout.layout_network_header, parent, false);
                return new NetWorkHeaderViewHolder(v);
            }
            else if(viewType==2){
                View v = LayoutInflater.from(context).inflate(R.layout.layout_wifi_disabled, parent, false);
                return new wifiDisabledViewHolder(v);
            }
            else {
                View v = LayoutInflater.from(context).inflate(R.layout.layout_server_item, parent, false);
                return new NetworkListViewHolder(v, context,reference,popupAction);
            }
    }

    class wifiDisabledViewHolder extends RecyclerView.ViewHolder{
        TextView tvWifiStatus = null;

        public wifiDisabledViewHolder(@NonNull View itemView) {
            super(itemView);
            tvWifiStatus = itemView.findViewById(R.id.tv_wifi_status);
            // The italic style is set once when the holder is created, because binding never
            // touches this row.
            tvWifiStatus.setTypeface(null, Typeface.ITALIC);
        }
    }
    class NetWorkHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle = null;
        private ProgressBar progressBar = null;
        private TextView wifiName=null;

        public NetWorkHeaderViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            progressBar = view.findViewById(R.id.pb_indicator);
            wifiName=view.findViewById(R.id.tv_wifi_name);
        }

        public void setContent(NetworkFav networkFav){
            tvTitle.setText(networkFav.getServerName());
            // Only the header whose name is "Discovered", in any letter case, shows the current
            // Wi-Fi name; other headers clear the field so a recycled view does not keep an old
            // name.
            if(networkFav.getServerName().equalsIgnoreCase("Discovered")) {
                // On API levels above 23 (M) the name comes from Util.getWifiName(context), and on
                // older levels it comes from AndroidDevices.getSSID().
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                    wifiName.setText(Util.getWifiName(context));
                else
                    wifiName.setText(AndroidDevices.getSSID());
            }
            else
                wifiName.setText("");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides how to bind. The Wi-Fi status holder has no per-row data, so
        // nothing is bound for it here.
        if(holder instanceof NetworkListViewHolder){
            ((NetworkListViewHolder)holder).setContent(listNetworks.get(position),position,childFragmentManager);

        }else if(holder instanceof NetWorkHeaderViewHolder) {
            ((NetWorkHeaderViewHolder)holder).setContent(listNetworks.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Does not check for null, so the list passed to the constructor must not be null.
        return listNetworks.size();
    }

    public void notifyChange(){
        // Copies the contents, clears the list and refills it, so the caller keeps the same List
        // instance; then every row is redrawn.
        ArrayList<NetworkFav> copy=new ArrayList<>(listNetworks);
        listNetworks.clear();
        listNetworks.addAll(copy);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The special schemes "header" and "wifi" pick the layout; a null scheme is a server row.
        String serverScheme=listNetworks.get(position).getServerScheme();
        // Example: a scheme of "header" gives 1, "wifi" gives 2, and "smb" or null gives 3.
        // Putting the literal first means a null scheme does not throw.
        if("header".equals(serverScheme))
            return 1;
        else if("wifi".equals(serverScheme)) {
            return 2;
        }
        else
            return 3;
    }

    /**
     * Both indicator methods do nothing while pbMediaDiscover is null.
     */
    public void hideDiscoverIndicator() {
        if (pbMediaDiscover != null)
        {
            Log.i("MediaDiscover", "hide");
            pbMediaDiscover.setVisibility(View.GONE);
        }
    }

    public void showDiscoverIndicator() {
        if (pbMediaDiscover != null)
        {
            pbMediaDiscover.setVisibility(View.VISIBLE);
        }
    }
}
