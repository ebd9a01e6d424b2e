/*
 * Base for option pages that list tracks as key/value pairs, where subclasses supply the list and
 * the selected track and react to a choice. initializeTrackList must run on the inflated view
 * before any click. When getTracks returns null, no adapter is set and the "no audio track" layout
 * is shown. A click parses the pair's value as the track number, marks it selected in the adapter
 * and hands it to notifyPlayerOnTrackChanged.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bo.KeyValuePair;
import com.obroria.playerxtreme.presentation.adapters.KeyValuePairAdapter;

import java.util.ArrayList;

public abstract class TracksFragment extends AbstractFragment implements AdapterView.OnItemClickListener {

    protected ListView lvTracks = null;
    protected KeyValuePairAdapter tracksAdapter = null;
    protected ArrayList<KeyValuePair> tracks = null;
    private RelativeLayout rltNoAudioTrack = null;

    public void initializeTrackList(View view) {
        rltNoAudioTrack = view.findViewById(R.id.rlt_no_audio_track);
        lvTracks = view.findViewById(R.id.lv_tracks);
        tracks = getTracks();
        // Only null shows the placeholder; an empty list still gets an adapter and shows an empty
        // list.
        if (tracks != null) {
            tracksAdapter = new KeyValuePairAdapter(context, R.layout.layout_option_item, tracks, getSelectedTrack());
            lvTracks.setAdapter(tracksAdapter);
            lvTracks.setOnItemClickListener(this);
        } else
            setRltNoAudioTrackVisibility(View.VISIBLE);
    }

    protected void setRltNoAudioTrackVisibility(int visibility) {
        if (rltNoAudioTrack != null) {
            rltNoAudioTrack.setVisibility(visibility);
        }
    }

    protected abstract int getSelectedTrack();

    protected abstract ArrayList<KeyValuePair> getTracks();

    protected abstract void notifyPlayerOnTrackChanged(int track);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the end of the list or null pairs are ignored.
        if (tracks != null && tracks.size() > position && tracks.get(position) != null) {
            // The value must be an integer string or parseInt throws NumberFormatException; with
            // value "2", track 2 is both marked selected and sent, so selection follows the value,
            // not the row position.
            int track = Integer.parseInt(tracks.get(position).getValue());
            tracksAdapter.setSelectedOption(track);
            tracksAdapter.notifyDataSetChanged();
            notifyPlayerOnTrackChanged(track);
        }
    }
}
