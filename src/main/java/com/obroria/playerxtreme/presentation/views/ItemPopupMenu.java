package com.obroria.playerxtreme.presentation.views;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.presentation.interfaces.OnItemPopupMenuAction;

/**
 * The one popup menu of the item lists. Each long press builds a new menu on its anchor; the
 * anchor's tag holds the item's position, which is read when an entry is chosen and passed to the
 * OnItemPopupMenuAction set last (it may be set after the menu is shown).
 */
public class ItemPopupMenu {
    private static ItemPopupMenu itemPopupMenu = null;
    /**
     * Static, so one menu is shared by all lists. Each initializePopupMenu call replaces it.
     */
    private static PopupMenu popupMenu = null;
    private OnItemPopupMenuAction onItemPopupMenuAction = null;
    /**
     * Kept so the position tag is read when an entry is chosen, not when the menu opens.
     */
    private View anchor = null;

    private ItemPopupMenu() {

    }

    public static ItemPopupMenu getInstance() {
        if (itemPopupMenu == null) {
            itemPopupMenu = new ItemPopupMenu();
        }
        return itemPopupMenu;
    }

    public static PopupMenu getPopUpMenu() {
        return popupMenu;
    }

    /**
     * Must run before the visibility setters and showPopupMenu, which do nothing while no menu
     * exists.
     */
    public void initializePopupMenu(Context context, int menuRes, View anchor, int gravity) {
        this.anchor = anchor;
        popupMenu = new PopupMenu(context, anchor, gravity);
        popupMenu.getMenuInflater().inflate(menuRes, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return onItemSelected(menuItem.getItemId());
            }
        });
    }

    private boolean onItemSelected(int itemId) {
        // Returning false leaves the click unhandled when no listener or position tag is set.
        if (onItemPopupMenuAction == null || anchor == null || anchor.getTag() == null) {
            return false;
        }
        // toString accepts either an Integer or a String tag. A non-numeric tag throws
        // NumberFormatException.
        int position = Integer.parseInt(anchor.getTag().toString());
        if (itemId == R.id.action_play) {
            onItemPopupMenuAction.onPlay(position);
        } else if (itemId == R.id.action_play_all) {
            onItemPopupMenuAction.onPlayAll(position);
        } else if (itemId == R.id.action_open_folder) {
            onItemPopupMenuAction.onFolderOpen(position);
        } else if (itemId == R.id.action_open_with) {
            onItemPopupMenuAction.onOpenWith(position);
        } else if (itemId == R.id.action_share) {
            onItemPopupMenuAction.onShare(position);
        } else if (itemId == R.id.action_add_to_library) {
            onItemPopupMenuAction.onAddToLibrary(position);
        } else if (itemId == R.id.action_remove_from_library) {
            onItemPopupMenuAction.onRemoveFromLibrary(position);
        } else {
            // Entries not listed here, such as the server actions, are not handled by this menu.
            return false;
        }
        return true;
    }

    private void setVisibility(int itemId, boolean visible) {
        // Ids absent from the inflated menu resource are skipped, so one setter serves both the
        // file and server menus.
        if (popupMenu != null) {
            MenuItem item = popupMenu.getMenu().findItem(itemId);
            if (item != null) {
                item.setVisible(visible);
            }
        }
    }

    /**
     * A folder or group is played or opened; playing all, opening with another app and sharing
     * apply to files only.
     */
    public void setFolderPopupMenuItems() {
        setVisibility(R.id.action_play, true);
        setVisibility(R.id.action_open_folder, true);
        setVisibility(R.id.action_play_all, false);
        setVisibility(R.id.action_open_with, false);
        setVisibility(R.id.action_share, false);
    }

    public void setOpenFolderVisibility(boolean visible) {
        setVisibility(R.id.action_open_folder, visible);
    }

    public void setPlayAllVisibility(boolean visible) {
        setVisibility(R.id.action_play_all, visible);
    }

    public void setShareVisibility(boolean visible) {
        setVisibility(R.id.action_share, visible);
    }

    public void setAddToLibraryVisibility(boolean visible) {
        setVisibility(R.id.action_add_to_library, visible);
    }

    public void setRemoveFromLibraryVisibility(boolean visible) {
        setVisibility(R.id.action_remove_from_library, visible);
    }

    /**
     * Server menu: a saved server can be edited (unless it is found by UPnP, which has no address
     * or login to edit) and deleted; any other can be moved to the favourites.
     */
    public void setItemsVisibility(boolean isFavorite, boolean isUPnPServer) {
        // Exactly one of move and delete is shown for any server.
        setVisibility(R.id.action_move_favorite, !isFavorite);
        setVisibility(R.id.action_delete_server, isFavorite);
        setVisibility(R.id.action_edit_server, isFavorite && !isUPnPServer);
    }

    public void showPopupMenu() {
        if (popupMenu != null) {
            popupMenu.show();
        }
    }

    public void setOnItemPopupMenuAction(OnItemPopupMenuAction onItemPopupMenuAction) {
        this.onItemPopupMenuAction = onItemPopupMenuAction;
    }
}
