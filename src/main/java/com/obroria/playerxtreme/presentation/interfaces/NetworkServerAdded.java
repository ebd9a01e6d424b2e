package com.obroria.playerxtreme.presentation.interfaces;

import com.obroria.playerxtreme.model.bo.NetworkFav;

/**
 * Calls from the server dialog when a server is saved, changed or deleted.
 */
public interface NetworkServerAdded {
    void onServerDetailsChanged(NetworkFav networkFav);

    /**
     * Only for servers with an id. Servers without one go to onServerDelete.
     */
    void onFavouriteServerDelete(NetworkFav networkFav);

    void onServerDelete(NetworkFav networkFav);

    void OverWriteServer(NetworkFav networkFav);
}
