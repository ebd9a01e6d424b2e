package com.obroria.playerxtreme.presentation.vlc;

/**
 * An adapter whose rows can be dragged to another place and swiped away; driven by
 * SwipeDragItemTouchHelperCallback.
 */
public interface SwipeDragHelperAdapter {

    /**
     * Both positions are adapter positions at the moment of the drag.
     */
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
