/*
 * Video page of the player settings, reusing the track list of TracksFragment under the header
 * "Video". getTracks returns null, so initializeTrackList sets no adapter and shows the no-track
 * layout. A track choice would reach the OnVideoOptionsChanged listener given to newInstance, if
 * one was given.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bo.KeyValuePair;
import com.obroria.playerxtreme.presentation.interfaces.OnVideoOptionsChanged;

import java.util.ArrayList;

public class VideoSettingsFragment extends TracksFragment {

    private static final String TAG = "Video";

    private TextView tvHeaderText = null;
    private OnVideoOptionsChanged onVideoOptionsChanged = null;

    /**
     * The listener is kept only in a field, not in the arguments; after recreation it is null and
     * notifyPlayerOnTrackChanged does nothing.
     */
    public static VideoSettingsFragment newInstance(OnVideoOptionsChanged onVideoOptionsChanged) {
        VideoSettingsFragment videoSettingsFragment = new VideoSettingsFragment();
        videoSettingsFragment.onVideoOptionsChanged = onVideoOptionsChanged;
        return videoSettingsFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_video_settings, container, false);
        tvHeaderText = view.findViewById(R.id.tv_settings_header);
        tvHeaderText.setText(TAG);
        initializeTrackList(view);
        // This covers the null-tracks path, where initializeTrackList never sets the click
        // listener.
        lvTracks.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected int getSelectedTrack() {
        return -1;
    }

    @Override
    protected ArrayList<KeyValuePair> getTracks() {
        return null;
    }

    @Override
    protected void notifyPlayerOnTrackChanged(int track) {
        // A null listener drops the change without error.
        if (onVideoOptionsChanged != null)
            onVideoOptionsChanged.onVideoTrackChanged(track);
    }

    @Override
    public void refreshOnSort() {

    }
}
