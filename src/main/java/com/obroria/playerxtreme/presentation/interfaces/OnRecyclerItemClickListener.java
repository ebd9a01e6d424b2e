package com.obroria.playerxtreme.presentation.interfaces;

import android.view.View;

/**
 * Item taps of a list; a long press passes the view, tagged with its position.
 */
public interface OnRecyclerItemClickListener {
    void onRecyclerItemClick(int position);

    /**
     * The item's position is read from the view's tag, not passed.
     */
    void onRecyclerItemLongClick(View view);
}
