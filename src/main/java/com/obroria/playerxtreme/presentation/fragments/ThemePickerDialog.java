/*
 * Shows a full-width dialog with a grid of gradient swatches loaded from JsonManager's player
 * theme colors, and passes the tapped swatch's ShapeColor to a ThemeChangedInterface listener. The
 * listener must be set through setThemeChangedInterface before the view is created. One inner
 * adapter both draws the grid cells and handles their clicks, so a clicked position indexes the
 * same array that was drawn. A small holder applies each swatch's start and end colors to the
 * cell's CircularColorSelector.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.JsonManager;
import com.obroria.playerxtreme.model.bo.ShapeColor;
import com.obroria.playerxtreme.presentation.views.CircularColorSelector;

public class ThemePickerDialog extends BaseDialogFragment {

    private GridView gvTheme = null;
    private ColoredShapeAdapter shapeAdapter = null;
    private ThemeChangedInterface themeChangedInterface = null;

    @Override
    public void onStart() {
        super.onStart();
        makeWindowFullWidth();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_theme_picker_dialog, container, false);
        // A dialog recreated by the system has lost its listener, so it closes at once.
        if (themeChangedInterface == null) {
            dismiss();
            return view;
        }
        gvTheme = view.findViewById(R.id.gv_theme);
        // Registering the same adapter as the click listener keeps click positions and drawn cells
        // aligned on one shapeColors array.
        shapeAdapter = new ColoredShapeAdapter(JsonManager.getInstance().getPlayerThemeColors(context));
        gvTheme.setAdapter(shapeAdapter);
        gvTheme.setOnItemClickListener(shapeAdapter);
        return view;
    }

    public void setThemeChangedInterface(ThemeChangedInterface themeChangedInterface) {
        this.themeChangedInterface = themeChangedInterface;
    }

    public interface ThemeChangedInterface {
        void onThemeChanged(ShapeColor shapeColor);
    }

    /**
     * Wraps the CircularColorSelector of one grid cell; getView builds a new holder on each call
     * instead of keeping one as a view tag.
     */
    private class CircleViewHolder {
        private CircularColorSelector circularColorSelector = null;

        CircleViewHolder(View view) {
            circularColorSelector = view.findViewById(R.id.circle);
        }

        /**
         * Both strings go through Color.parseColor, which accepts forms such as "#RRGGBB" or
         * "#AARRGGBB" and throws IllegalArgumentException for anything else.
         */
        public void applyColors(ShapeColor shapeColor) {
            circularColorSelector.setStartColor(Color.parseColor(shapeColor.getStartColor()));
            circularColorSelector.setEndColor(Color.parseColor(shapeColor.getEndColor()));
        }
    }

    private class ColoredShapeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private LayoutInflater inflater = null;
        private ShapeColor[] shapeColors = null;

        public ColoredShapeAdapter(ShapeColor[] shapeColors) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.shapeColors = shapeColors;
        }

        @Override
        public int getCount() {
            // A null color array gives an empty grid instead of a NullPointerException.
            return shapeColors == null ? 0 : shapeColors.length;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId carry no data; onItemClick reads shapeColors by position
            // directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is; inflating with a null parent means the item
            // layout's root layout parameters are not applied.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_theme_item, null);
            }
            CircleViewHolder circleViewHolder = new CircleViewHolder(convertView);
            circleViewHolder.applyColors(shapeColors[position]);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // No null check: both callers (the List and Player settings pages) set the listener
            // before show, and a recreated dialog without it has closed.
            themeChangedInterface.onThemeChanged(shapeColors[position]);
        }
    }
}
