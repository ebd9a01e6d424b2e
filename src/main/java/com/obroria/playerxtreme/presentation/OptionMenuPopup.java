/*
 * Shows a frameless popup pinned to the top-right corner that lists menu items, each a title with
 * an optional check box, and turns a tap on a row into a stored sort preference or a
 * view-selection callback. getInstance stores the item list and the callback on the new instance
 * before it is shown. onAttach keeps the context, and onCreateView builds the adapter whose rows
 * read the shared popupMenuItems list. A row tap reaches PopupMenuItemVH.onClick, which dispatches
 * on the row's view id (set to the item id in getView). It then writes a preference, updates the
 * items' checked flags in that same list, redraws the rows and, for sort options, notifies the
 * callback and dismisses.
 */
package com.obroria.playerxtreme.presentation;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.DrawableCustomization;
import com.obroria.playerxtreme.model.bl.PreferenceBL;
import com.obroria.playerxtreme.model.bo.PopupMenuItem;
import com.obroria.playerxtreme.presentation.interfaces.PopupMenuItemInterface;

import java.util.List;

public class OptionMenuPopup extends DialogFragment {
    private ListView lvPopupMenu = null;
    /**
     * Shared by the adapter and the click handlers; null gives an empty menu, since getCount
     * returns 0 and both update methods return early.
     */
    private List<PopupMenuItem> popupMenuItems = null;
    private ListPopupMenuAdapter adapter = null;
    private PopupMenuItemInterface popupMenuItemInterface = null;
    /**
     * Kept from onAttach; used to build the adapter and for every preference write.
     */
    private Context context;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public void onCreate(@Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, with the PopupMenu theme supplying the look.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PopupMenu);
    }

    /**
     * Items and callback go into plain fields, not fragment arguments, so they exist only on this
     * instance; the raw List is assigned unchecked to List<PopupMenuItem>.
     */
    public static OptionMenuPopup getInstance(List popupMenuItems, PopupMenuItemInterface popupMenuItemInterface){
        OptionMenuPopup optionMenuPopup = new OptionMenuPopup();
        optionMenuPopup.setPopupMenuItems(popupMenuItems);
        optionMenuPopup.setPopupMenuItemInterface(popupMenuItemInterface);
        return optionMenuPopup;
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.layout_custom_popup, null);
        // The ArrayAdapter gets no backing data; its row count and rows come from popupMenuItems
        // through the overrides below.
        adapter = new ListPopupMenuAdapter(context, R.layout.layout_custom_popup_menu_item);
        lvPopupMenu = dialogView.findViewById(R.id.lv_popup_menu);
        lvPopupMenu.setAdapter(adapter);
        // Casts the list's background to GradientDrawable and gives it a corner radius of 5.0.
        DrawableCustomization.getInstance().setRadius((GradientDrawable) lvPopupMenu.getBackground(), 5.0f);
        return dialogView;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // A fresh LayoutParams replaces the window's attributes, so the popup is placed at
        // TOP|RIGHT with default values for everything else.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.gravity = Gravity.TOP| Gravity.RIGHT;
        window.setAttributes(lp);
        return dialog;
    }
    public List<PopupMenuItem> getPopupMenuItems() {
        return popupMenuItems;
    }

    public void setPopupMenuItems(List<PopupMenuItem> popupMenuItems) {
        this.popupMenuItems = popupMenuItems;
    }

    public PopupMenuItemInterface getPopupMenuItemInterface() {
        return popupMenuItemInterface;
    }

    public void setPopupMenuItemInterface(PopupMenuItemInterface popupMenuItemInterface) {
        this.popupMenuItemInterface = popupMenuItemInterface;
    }

    private class ListPopupMenuAdapter extends ArrayAdapter{
        private LayoutInflater inflater = null;
        public ListPopupMenuAdapter(@NonNull Context context, int resource) {
            super(context, resource);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of failing.
            if(popupMenuItems!=null){
                return popupMenuItems.size();
            }
            else {
                return 0;
            }

        }
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as-is; only a null convertView is inflated.
            if(convertView==null)
                convertView = inflater.inflate(R.layout.layout_custom_popup_menu_item, null);
            // A new holder is made on every call, and its constructor registers it again as the
            // row's click listener, replacing the previous one.
            PopupMenuItemVH itemVH = new PopupMenuItemVH(convertView);
            itemVH.setContent(popupMenuItems.get(position));
            // The row id selects the action in onClick, the tag holds the item position
            convertView.setId(popupMenuItems.get(position).getItemId());
            convertView.setTag(position);
            return convertView;
        }
    }


    private class PopupMenuItemVH implements View.OnClickListener { private TextView tvTitleText = null;
        private CheckBox checkBox = null;

        public PopupMenuItemVH(View itemView) {
            tvTitleText = itemView.findViewById(R.id.tv_title);
            checkBox = itemView.findViewById(R.id.checkbox_popup_menu);
            itemView.setOnClickListener(this);
        }
        public void setContent(PopupMenuItem item){
            tvTitleText.setText(item.getTitle());

            // Any visibility other than VISIBLE becomes INVISIBLE, so a hidden box still keeps its
            // space in the row.
            if(item.getCheckBoxVisibility()==View.VISIBLE){
                checkBox.setVisibility(View.VISIBLE);
            }
            else{
                checkBox.setVisibility(View.INVISIBLE);
            }
            checkBox.setChecked(item.isChecked());
            // The box cannot take focus or clicks, so a tap anywhere on the row goes to this
            // holder's onClick.
            checkBox.setFocusable(false);
            checkBox.setClickable(false);
        }

        @Override
        public void onClick(View view) {
            // The view id is the item id set in getView, so it tells which menu entry was tapped.
            switch (view.getId()){
                case R.id.action_sort_name:
                    updateSortType("name");
                    break;
                case R.id.action_sort_date:
                    updateSortType("date");
                    break;
                case R.id.action_sort_size:
                    updateSortType("size");
                    break;
                case R.id.action_sort_folder_ascending:
                    updateSortAscending(true);
                    break;
                case R.id.action_sort_folder_descending:
                    updateSortAscending(false);
                    break;
                // Flips the tapped item's checked flag and stores the new value. For example,
                // checked true becomes false and folder-first is saved as false. The position
                // comes from the tag set in getView.
                case R.id.action_sort_folder_first: {
                    int position = (int) view.getTag();
                    getPopupMenuItems().get(position).setChecked(!popupMenuItems.get(position).isChecked());

                    PreferenceBL.getInstance().setFolderFirst(
                            context, getPopupMenuItems().get(position).isChecked());
                    adapter.notifyDataSetChanged();
                }
                break;
                // Returns before onSortOptionsChanged and dismiss, so choosing the view option
                // leaves the popup open.
                case R.id.action_view:
                    if(popupMenuItemInterface!=null){
                        popupMenuItemInterface.onViewSelected();
                    }
                    return;
            }
            // Reached after every sort case, and also when the id matches no case.
            popupMenuItemInterface.onSortOptionsChanged();
            dismiss();
        }
    }

    /**
     * Saves the sort type, then checks the sort-type item whose title equals it ignoring case and
     * unchecks the other two. For example, with "date", an item titled "Date" becomes checked and
     * the name and size items become unchecked.
     */
    private void updateSortType(String sortType) {
        if(popupMenuItems==null){
            return;
        }
        PreferenceBL.getInstance().setSortType(context, sortType);

        // Only the three sort-type items are touched; other entries keep their checked state.
        for(PopupMenuItem item : popupMenuItems){
            if(item.getItemId() == R.id.action_sort_name ||
                    item.getItemId() == R.id.action_sort_date ||
                    item.getItemId() == R.id.action_sort_size){
                    item.setChecked( sortType.equalsIgnoreCase(item.getTitle()));
            }
        }
        // Redraws the rows so the check boxes show the new flags.
        adapter.notifyDataSetChanged();
    }

    /**
     * Saves the direction and keeps the ascending and descending items opposite. For example,
     * false unchecks ascending and checks descending.
     */
    private void updateSortAscending(Boolean showInAscending) {
        if(popupMenuItems==null){
            return;
        }
        PreferenceBL.getInstance().setAscending(context, showInAscending);

        for(PopupMenuItem popupMenuItem: popupMenuItems){
            if(popupMenuItem.getItemId() == R.id.action_sort_folder_ascending){
                popupMenuItem.setChecked(showInAscending);
            }
            else if(popupMenuItem.getItemId() == R.id.action_sort_folder_descending){
                popupMenuItem.setChecked(!showInAscending);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
