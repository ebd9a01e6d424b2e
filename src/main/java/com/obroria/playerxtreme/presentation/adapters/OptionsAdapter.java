/*
 * Shows a list of string options in a caller-supplied layout and puts a tick beside the option
 * that matches selectedOpt. The adapter also acts as the list's item click listener: a click moves
 * the tick and, for the "Subtitle Font Size" type, saves the choice to preferences and tells the
 * player activity. That type also reads the saved size when it is built, so the tick starts on the
 * stored value. Subclasses reuse the fields and override getView and onItemClick.
 */
package com.obroria.playerxtreme.presentation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.PreferenceBL;
import com.obroria.playerxtreme.presentation.interfaces.SubtitleOptionsInterface;
import com.obroria.playerxtreme.presentation.vlc.VideoPlayerActivity;

public class OptionsAdapter extends ArrayAdapter implements AdapterView.OnItemClickListener
{
    /**
     * Set only by the constructors that take an array; getView and onItemClick index into it by
     * position.
     */
    protected String[] options = null;
    protected LayoutInflater inflater = null;
    protected Context context = null;
    protected int resId;

    private String type = "";
    /**
     * Compared with each option's text using equals, so only an exact match gets the tick.
     */
    private String selectedOpt = "";

    public OptionsAdapter(Context context, int textViewResourceId)
    {
        super(context, textViewResourceId);
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resId = textViewResourceId;
    }

    public OptionsAdapter(Context context, int textViewResourceId, Object[] objects)
    {
        super(context, textViewResourceId, objects);
        this.context = context;
        options = (String[]) objects;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resId = textViewResourceId;
    }

    public OptionsAdapter(Context context, int resId, Object[] options, String type)
    {
        super(context, resId, options);
        this.context = context;
        this.options = (String[]) options;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resId = resId;
        this.type = type;
        // Must run after type is assigned, because it reads the type to decide whether to load a
        // stored value.
        setSelectedOption(this.type);
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            // The layout must contain tv_option and iv_sub_opt, since both are looked up without a
            // null check.
            view = inflater.inflate(resId, null);
        }

        TextView tvOption = view.findViewById(R.id.tv_option);
        tvOption.setText(options[position]);

        ImageView ivIcon = view.findViewById(R.id.iv_sub_opt);
        if (options[position].equals(selectedOpt))
        {
            ivIcon.setImageResource(R.drawable.tick);
        }
        else
        {
            ivIcon.setImageDrawable(null);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Only the "Subtitle Font Size" type saves anything; for other types a click just moves
        // the tick.
        if(type.equals("Subtitle Font Size"))
        {
            PreferenceBL.getInstance().setSubtitleSize(context, options[position]);
            // The instanceof check is against VideoPlayerActivity, but the cast is to
            // SubtitleOptionsInterface, so the activity must implement that interface.
            if(context instanceof VideoPlayerActivity)
            {
                ((SubtitleOptionsInterface)context).onFontSizeChanged();
            }
        }

        // Redrawing all rows moves the tick from the old option to the one just tapped.
        selectedOpt = options[position];
        notifyDataSetChanged();
    }

    private void setSelectedOption(String type)
    {
        if(type.equals("Subtitle Font Size"))
        {
            selectedOpt = PreferenceBL.getInstance().getSubtitleSizeString(context);
        }
    }
}
