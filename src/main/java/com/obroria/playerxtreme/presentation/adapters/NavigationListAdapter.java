/*
 * Backs the navigation drawer list, turning a list of NavItem objects into rows. getItemViewType
 * makes row 0 a header, which shows only its title, and every other row a menu item. A menu item
 * row shows a title, an optional icon and a text color that marks the selected row. The selected
 * index is kept in the adapter, and a caller changes it through setSelectedPosition.
 */
package com.obroria.playerxtreme.presentation.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bo.NavItem;

import java.util.List;

/**
 * Uses the raw ArrayAdapter type, so the list passed to the constructor is not type-checked as
 * NavItem until getView reads it.
 */
public class NavigationListAdapter extends ArrayAdapter implements View.OnClickListener
{
    private static final int VIEW_TYPE_NAV_ITEM = 0;
    private static final int VIEW_TYPE_SEPRATOR = 1;
    private static final int VIEW_TYPE_FOOTER = 2;
    private static final int VIEW_TYPE_NAV_HEADER_ITEM = 3;
    private static final int VIEW_TYPE_COUNT = 4;

    /**
     * Same list that is handed to the superclass; getCount reads it directly and reports zero rows
     * when it is null.
     */
    List<NavItem> navItems = null;
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Starts at 0, which is the header row, so no menu item is highlighted until
     * setSelectedPosition is called with a later index.
     */
    private int selectedPosition = 0;

    public NavigationListAdapter(Context context, int textViewResourceId, List objects)
    {
        super(context, textViewResourceId, objects);
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.navItems = objects;
    }

    @Override
    public int getCount()
    {
        return navItems != null ? navItems.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        View view = convertView;
        // A layout is inflated only when there is no recycled view, and the layout is picked by
        // view type; because getItemViewType and getViewTypeCount are overridden, the list should
        // pass back a recycled view of the same type.
        if (view == null)
        {
            if (getItemViewType(position) == VIEW_TYPE_NAV_ITEM)
                view = inflater.inflate(R.layout.layout_nav_menu_item, parent, false);
            else if (getItemViewType(position) == VIEW_TYPE_FOOTER)
                view = inflater.inflate(R.layout.layout_menu_list_footer, parent, false);
            else if (getItemViewType(position) == VIEW_TYPE_NAV_HEADER_ITEM)
                view = inflater.inflate(R.layout.layout_nav_item_header, parent, false);
            else
                view = inflater.inflate(R.layout.layout_navigation_seprator, parent, false);
        }
        // Binding runs for new and recycled views alike, so every row type must reset everything
        // it shows.
        if (getItemViewType(position) == VIEW_TYPE_NAV_ITEM)
        {
            boolean isItemSelected = position == selectedPosition;
            // A new holder is made on each bind and looks the child views up again; the row at
            // selectedPosition gets the accent title color.
            new NavItemViewHolder(view).setContent(navItems.get(position), isItemSelected);
            view.setBackgroundColor(ContextCompat.getColor(this.context, R.color.transparent));
        }
        else if (getItemViewType(position) == VIEW_TYPE_FOOTER || getItemViewType(position) == VIEW_TYPE_SEPRATOR)
        {
            // Footer and separator rows are disabled so they do not react to taps.
            disableListItem(view);
            view.setBackgroundColor(ContextCompat.getColor(this.context, R.color.transparent));
        }
        else if (getItemViewType(position) == VIEW_TYPE_NAV_HEADER_ITEM)
        {
            TextView tvTitle = view.findViewById(R.id.tv_title);
            tvTitle.setText(navItems.get(position).getTitleText());
        }

        return view;
    }

    /**
     * Disable List Item.
     */
    public void disableListItem(View view)
    {
        // Turning off enabled state and removing any click listener keeps the row from responding
        // to touch.
        view.setEnabled(false);
        view.setOnClickListener(null);
    }

    @Override
    public void onClick(View v)
    {
        v.getId();
    }

    private class NavItemViewHolder
    {
        private TextView tvTitle = null;
        private ImageView ivIcon = null;

        public NavItemViewHolder(View view)
        {
            tvTitle = view.findViewById(R.id.tv_title);
            ivIcon = view.findViewById(R.id.iv_icon);
        }

        public void setContent(NavItem navItem, boolean isItemSelected)
        {
            tvTitle.setText(navItem.getTitleText());
            // -1 means the item has no icon; the recycled row's icon is then cleared.
            if (navItem.getIconResID() != -1)
            {
                ivIcon.setImageResource(navItem.getIconResID());
            }
            else
            {
                ivIcon.setImageDrawable(null);
            }

            // Both branches set a color, so a recycled row that was once selected does not keep
            // the accent color.
            if (isItemSelected)
            {
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            }
            else
            {
                tvTitle.setTextColor(Color.parseColor("#3a3a3a"));
            }
        }
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with five items, position 0 is the header and positions 1 to 4 are menu items.
        if (position == 0){
            return VIEW_TYPE_NAV_HEADER_ITEM;
        }
        return VIEW_TYPE_NAV_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }
}
