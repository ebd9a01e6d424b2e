package com.obroria.playerxtreme.presentation.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bo.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that displays a list of key value pairs as options and marks the selected one.
 */
public class KeyValuePairAdapter extends OptionsAdapter
{
    private List<KeyValuePair> keyValuePairs = null;
    // Either an Integer or a String compared against the pair values
    private Object selectedOption = -1;

    /**
     * The raw list is stored as is, so it must hold only KeyValuePair items.
     */
    public KeyValuePairAdapter(Context context, int displayType, ArrayList keyValuePairs)
    {
        super(context, displayType);
        this.keyValuePairs = keyValuePairs;

    }

    public KeyValuePairAdapter(Context context, int displayType, ArrayList keyValuePairs, int
            selectedOption)
    {
        super(context, displayType);
        this.keyValuePairs = keyValuePairs;
        this.selectedOption = selectedOption;
    }

    @Override
    public int getCount()
    {
        return keyValuePairs == null ? 0 : keyValuePairs.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.layout_option_item, null);

        TextView tvOption = convertView.findViewById(R.id.tv_option);
        tvOption.setText(keyValuePairs.get(position).getKey());

        ImageView ivSubOpt = convertView.findViewById(R.id.iv_sub_opt);
        ImageView ivWaveIcon = convertView.findViewById(R.id.iv_wave_icon);
        checkIfSelectedPosition(ivSubOpt, position);
        displayWaveIcon(ivWaveIcon, position);

        return convertView;
    }

    /**
     * Gets all keyValuePairs List.
     *
     * @return the KeyValuePairs List.
     */
    public List<KeyValuePair> getKeyValuePairs()
    {
        return keyValuePairs;
    }

    /**
     * Sets all the KeyValuePairs List data to the corresponding variable of the class.
     *
     * @param keyValuePairs the value of the keyValuePairs List.
     */
    public void setKeyValuePairs(List<KeyValuePair> keyValuePairs)
    {
        this.keyValuePairs = keyValuePairs;
    }

    /**
     * Gets the selected option
     *
     * @return selected option.
     */
    public Object getSelectedOption()
    {
        return selectedOption;
    }

    /**
     * Sets the selected option.
     *
     * @param selectedOption the option to set.
     */
    public void setSelectedOption(Object selectedOption)
    {
        this.selectedOption = selectedOption;
    }

    /**
     * Checks whether the respective item position is selected position
     */
    private void checkIfSelectedPosition(ImageView subOption, int position)
    {
        if (selectedOption instanceof Integer)
        {
            // An Integer selection needs each pair's value to parse as an integer, or parseInt
            // throws.
            if ((Integer) selectedOption == Integer.parseInt(keyValuePairs.get(position).getValue()))
                subOption.setImageResource(R.drawable.tick);
            else
                subOption.setImageDrawable(null);
        } else
        {
            // Any other selection ticks only a String equal to the pair's value; null or other
            // types tick nothing.
            if ((selectedOption instanceof String) && ((String) selectedOption).equals(keyValuePairs.get(position)
                    .getValue()))
                subOption.setImageResource(R.drawable.tick);
            else
                subOption.setImageDrawable(null);
        }
    }

    /**
     * Shows the preview wave icon for pairs of type 2 or 3
     */
    private void displayWaveIcon(ImageView ivWaveIcon, int position)
    {
        // Only pair types 2 and 3 show the wave icon; it is hidden for the others so reused rows
        // do not keep it.
        if (keyValuePairs.get(position).getType() == 2
                || keyValuePairs.get(position).getType() == 3)
            ivWaveIcon.setVisibility(View.VISIBLE);
        else
            ivWaveIcon.setVisibility(View.GONE);
    }

}
