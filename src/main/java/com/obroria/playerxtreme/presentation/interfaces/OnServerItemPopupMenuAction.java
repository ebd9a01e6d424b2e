package com.obroria.playerxtreme.presentation.interfaces;

import com.obroria.playerxtreme.model.bo.NetworkFav;

/**
 * Actions of a saved server's popup menu.
 */
public interface OnServerItemPopupMenuAction {
    void onEditServer(NetworkFav networkFav);

    void onDeleteServer(NetworkFav networkFav);

    /**
     * Offered only for servers not yet saved as favourites (see setItemsVisibility).
     */
    void onMoveToFavorite(NetworkFav networkFav);
}
