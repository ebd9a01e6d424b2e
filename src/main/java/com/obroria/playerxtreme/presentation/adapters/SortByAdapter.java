/*
 * Reuses OptionsAdapter's rows and adds a radio button to each. Clicks are handed to a
 * SortItemSelected callback, without the position.
 */
package com.obroria.playerxtreme.presentation.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;

import com.obroria.playerxtreme.R;

public class SortByAdapter extends OptionsAdapter{

    public SortByAdapter(Context context, int textViewResourceId, Object[] objects, SortItemSelected itemSelected)
    {
        super(context, textViewResourceId, objects);
        this.itemSelected=itemSelected;
    }

    private SortItemSelected itemSelected=null;

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {

        // The superclass binds the text and tick first, so the layout must contain radio_btn as
        // well as tv_option and iv_sub_opt.
        View view = super.getView(position, convertView, parent);
        RadioButton radioButton=view.findViewById(R.id.radio_btn);
        // The radio state depends only on the option text: only a row reading exactly "Location"
        // is checked, whatever the user tapped.
        if(options[position].equals("Location"))
        {
            radioButton.setChecked(true);
        }
        else
        {
            radioButton.setChecked(false);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
     // Replaces the superclass click handling completely, so selectedOpt is not updated here and
     // the callback is given no position.
     itemSelected.onSortItemSelected();
    }

    public interface SortItemSelected
    {
        void onSortItemSelected();
    }
}
