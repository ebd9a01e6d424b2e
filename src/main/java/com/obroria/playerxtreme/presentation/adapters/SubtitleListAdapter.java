/*
 * Lists subtitle tracks in a dialog with two row kinds: option rows showing a name and a status
 * icon, and header rows. The displayed count is kept in length, separate from the list. The first
 * time getView meets a row typed as a header, it inserts a blank Subtitle at that index, raises
 * length and redraws. The flag isGeneralTrackAdded links getItemViewType and getView, and
 * setSubtitles clears it so the next list gets its own header.
 */
package com.obroria.playerxtreme.presentation.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bo.Subtitle;
import com.obroria.playerxtreme.presentation.vlc.VideoPlayerActivity;

import java.util.List;

public class SubtitleListAdapter extends OptionsAdapter
{
    private List<Subtitle> subtitles = null;
    private boolean isGeneralTrackAdded = false;
    private String selectedSubName = "";

    /**
     * Row count reported to the list; it is set from the list size and raised by one when the
     * header entry is inserted.
     */
    private int length = 0;

    public SubtitleListAdapter(Context context, int textViewResourceId, List<Subtitle> objects, String selectedSubName)
    {
        // The short superclass constructor leaves options null; this class reads subtitles instead
        // and replaces getView and getCount.
        super(context, textViewResourceId);
        this.context = context;
        this.subtitles = objects;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedSubName = selectedSubName;
        if (subtitles != null)
        {
            length = subtitles.size();
        }
    }

    @Override
    public int getCount()
    {
        return length;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
         Log.v("subtitleIssue","subtitleListisOpened");
        View view = convertView;
        if (view == null)
        {
            // The view type decides the layout: 0 uses the option row layout and 1 uses the
            // settings header layout.
            if (getItemViewType(position) == 0)
            {
                view = inflater.inflate(R.layout.layout_option_item, null);
            }
            else if (getItemViewType(position) == 1)
            {
                view = inflater.inflate(R.layout.layout_settings_header, null);
            }
        }

        // A row whose name is empty is returned without any binding.
        if(subtitles.get(position).getSubtitleName().isEmpty())
        {
            return view;
        }
        if (getItemViewType(position) == 0)
        {
            TextView tvOption = view.findViewById(R.id.tv_option);
            tvOption.setText(subtitles.get(position).getSubtitleName());

            ImageView ivIcon = view.findViewById(R.id.iv_sub_opt);

            // Icon choice: a track with no file path that is not native shows the download icon;
            // otherwise a name equal to selectedSubName gets the tick; otherwise the icon is
            // cleared.
            if (subtitles.get(position).getFilePath().isEmpty()
                    && !subtitles.get(position).isNative())
            {
                ivIcon.setImageResource(R.drawable.ic_download_sub);
            }
            else if (subtitles.get(position).getSubtitleName().equals(selectedSubName))
            {
                ivIcon.setImageResource(R.drawable.tick);
            }
            else
            {
                ivIcon.setImageDrawable(null);
            }

            // The player's static selectedSubtitle overrides the icon chosen above whenever its
            // name matches this row, ignoring letter case.
            if((VideoPlayerActivity.selectedSubtitle!=null )&&VideoPlayerActivity.selectedSubtitle.getSubtitleName().equalsIgnoreCase(subtitles.get(position).getSubtitleName()))
            {
                ivIcon.setImageResource(R.drawable.tick);
                ivIcon.setVisibility(View.VISIBLE);
            }
        }
        else
        {

            // Done once per list: inserts a blank Subtitle at this position and grows length to
            // match, then redraws so the header row shows up.
            if(!isGeneralTrackAdded) {
                length++;
                subtitles.add(position, new Subtitle());
                isGeneralTrackAdded = true;
                notifyDataSetChanged();
            }
        }

        return view;
    }

    public List<Subtitle> getSubtitles()
    {
        return subtitles;
    }

    public void setSubtitles(List<Subtitle> subtitles)
    {
        this.subtitles = subtitles;
        // A new list gets its own header row.
        isGeneralTrackAdded = false;
        if (subtitles != null)
        {
            length = subtitles.size();
        }
    }

    public void setSelectedSubName(String selectedSubName)
    {
        this.selectedSubName = selectedSubName;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: before the header is added, the first row with a non-null id is typed 1, which
        // makes getView insert the blank entry there. After that, rows with an id are typed 0, and
        // only rows with an empty name stay typed 1.
        if((subtitles.get(position).getId()!=null &&!isGeneralTrackAdded) || subtitles.get(position).getSubtitleName().isEmpty() )
        {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
