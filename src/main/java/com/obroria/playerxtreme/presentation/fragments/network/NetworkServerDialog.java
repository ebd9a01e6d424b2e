package com.obroria.playerxtreme.presentation.fragments.network;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.NetworkLoginManager;
import com.obroria.playerxtreme.model.bo.Login;
import com.obroria.playerxtreme.model.bo.NetworkFav;
import com.obroria.playerxtreme.presentation.interfaces.NetworkServerAdded;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds a server (blank NetworkFav), or shows one to edit or delete. Save fills the NetworkFav as
 * "protocol://address" with name, "domain;user" and password, and hands it to
 * onServerDetailsChanged, which saves it under "Saved Shares".
 */
public class NetworkServerDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Blank until setServer is called. Its null URI is what makes onCreateView show the add form
     * instead of the edit form.
     */
    private NetworkFav server = new NetworkFav();
    private NetworkServerAdded serverAddedListener = null;
    private Spinner spProtocol = null;
    private EditText etAddress = null;
    private EditText etName = null;
    private EditText etUser = null;
    private EditText etPassword = null;
    private EditText etDomain = null;
    /**
     * getServerName cuts long names, so the stored name is only replaced when the shown one was
     * edited.
     */
    private String shownName = "";

    public static NetworkServerDialog getInstance() {
        return new NetworkServerDialog();
    }

    /**
     * The server and listener live only in fields, like AuthenticationDialog's listener.
     */
    public void setServer(NetworkFav server, NetworkServerAdded listener) {
        this.server = server;
        this.serverAddedListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogThemeDark);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_network_server_dialog, container, false);
        spProtocol = view.findViewById(R.id.sp_server_protocol);
        etAddress = view.findViewById(R.id.et_server_address);
        etName = view.findViewById(R.id.et_server_name);
        etUser = view.findViewById(R.id.et_server_user);
        etPassword = view.findViewById(R.id.et_server_password);
        etDomain = view.findViewById(R.id.et_server_domain);
        Button deleteButton = view.findViewById(R.id.btn_server_delete);
        deleteButton.setOnClickListener(this);
        view.findViewById(R.id.btn_server_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_server_save).setOnClickListener(this);

        // Copied into an ArrayList because Arrays.asList is fixed-size, and a saved scheme missing
        // from the array is appended below.
        List<String> protocols = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.network_server_protocols)));
        String uri = server.getServerURI();
        if (uri != null) {
            // An existing server: its scheme, the rest of its URI, its name and its login.
            ((TextView) view.findViewById(R.id.tv_server_dialog_title)).setText(R.string.network_edit_server);
            // A null scheme is matched as empty, so the spinner gets an empty entry instead of
            // failing.
            String scheme = server.getServerScheme() == null ? "" : server.getServerScheme();
            if (!protocols.contains(scheme)) {
                protocols.add(scheme);
            }
            etAddress.setText(uri.startsWith(scheme + "://") ? uri.substring(scheme.length() + 3) : uri);
            shownName = server.getServerName();
            etName.setText(shownName);
            Login login = new Login(server);
            etUser.setText(login.getUsernameWithoutDomain());
            etPassword.setText(server.getServerPassword());
            etDomain.setText(login.getDomainName());
            deleteButton.setVisibility(View.VISIBLE);
        }
        // The adapter is built after the scheme may have been appended, so the selection below
        // finds it.
        spProtocol.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_dropdown_item, protocols));
        if (uri != null) {
            // indexOf cannot return -1 here, because a missing scheme was added to the list above.
            spProtocol.setSelection(protocols.indexOf(server.getServerScheme() == null ? "" : server.getServerScheme()));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_server_save) {
            // A failed save returns before dismiss, so the dialog stays open with the error shown
            // on the address.
            if (!saveServer()) {
                return;
            }
        } else if (v.getId() == R.id.btn_server_delete && serverAddedListener != null) {
            // A saved favourite leaves "Saved Shares"; a discovered server only leaves the list.
            if (server.getId() != null) {
                serverAddedListener.onFavouriteServerDelete(server);
            } else {
                serverAddedListener.onServerDelete(server);
            }
        }
        dismiss();
    }

    /**
     * Returns false, and keeps the dialog open, while the address is empty or already saved.
     */
    private boolean saveServer() {
        String protocol = spProtocol.getSelectedItem().toString();
        String address = etAddress.getText().toString().trim();
        if (address.startsWith(protocol + "://")) {
            address = address.substring(protocol.length() + 3);
        }
        if (address.isEmpty()) {
            etAddress.setError(getString(R.string.network_server_address_missing));
            return false;
        }
        String uri = protocol + "://" + address;
        // A second saved server with the same URI would show twice: the list drops rows by
        // identity, so the other server's row could not be taken out (OverWriteServer).
        for (NetworkFav other : SugarRecord.find(NetworkFav.class, "server_URI=?", uri)) {
            // The server's own row is skipped, since it matches its unchanged URI when editing. A
            // new server has a null id, so any match counts.
            if (!other.getId().equals(server.getId())) {
                etAddress.setError(getString(R.string.network_server_exists));
                return false;
            }
        }
        String name = etName.getText().toString().trim();
        String user = etUser.getText().toString().trim();
        String domain = etDomain.getText().toString().trim();

        server.setServerURI(uri);
        if (name.isEmpty()) {
            // An empty name falls back to the address, e.g. "nas/share".
            server.setServerName(address);
        } else if (server.getId() == null || !name.equals(shownName)) {
            server.setServerName(name);
        }
        // With both filled in, this is stored as "DOMAIN;user". Otherwise it is the user alone,
        // which may be empty.
        server.setServerUserName(user.isEmpty() || domain.isEmpty() ? user : domain + ";" + user);
        // The password is kept as typed, spaces included, unlike the trimmed fields.
        server.setServerPassword(etPassword.getText().toString());
        // The host for every scheme, then the Uri form, which reads the host inside an
        // upnp://http://host:port/... address.
        String host = Uri.parse(uri).getHost();
        server.setServerIpAddress(host == null ? "" : host);
        server.setServerIpAddress(Uri.parse(uri));
        // Anything saved from this dialog becomes a favourite, including a discovered server
        // edited here.
        server.setFavorite(true);
        // Credentials cached for this URI would hide the ones just typed.
        NetworkLoginManager.removeData(Uri.parse(uri));
        if (serverAddedListener != null) {
            // Persisting is left to the listener. Without one, the edits stay only on the
            // in-memory object.
            serverAddedListener.onServerDetailsChanged(server);
        }
        return true;
    }
}
