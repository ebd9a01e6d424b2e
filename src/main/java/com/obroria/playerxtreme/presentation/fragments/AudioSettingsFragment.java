/*
 * Shows the audio track list from the track-list base class, with a footer row that adjusts audio
 * delay. Track data comes from the hosting VideoPlayerActivity. A chosen track or a delay change
 * goes to the AudioOptionsChanged callback given to newInstance. The delay lives in PreferenceBL:
 * each button press reads it, moves it by 0.1, clamps it to the range -10 to 10, saves it, shows
 * it and then notifies the callback. onCreateView first sets up the track list, then adds the
 * delay footer to lvTracks, then wires the delay controls.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.CodeUtils;
import com.obroria.playerxtreme.model.bl.PreferenceBL;
import com.obroria.playerxtreme.model.bo.KeyValuePair;
import com.obroria.playerxtreme.presentation.interfaces.AudioOptionsChanged;
import com.obroria.playerxtreme.presentation.views.SegmentedGroup;
import com.obroria.playerxtreme.presentation.vlc.VideoPlayerActivity;

import java.util.ArrayList;

/**
 * A Fragment for audio settings
 */
public class AudioSettingsFragment extends TracksFragment {

    private static final String TAG = "Audio";
    /**
     * This is set only by newInstance. With the no-argument constructor it stays null, and every
     * notification below is skipped.
     */
    private AudioOptionsChanged audioOptionsChanged = null;

    /**
     * No param constructor
     */
    public AudioSettingsFragment() {
    }

    /**
     * Get new instance of this fragment
     *
     * @param audioOptionsChanged callback interface to notify player about changes
     * @return a new instance of AudioSettingsFragment
     */
    public static AudioSettingsFragment newInstance(AudioOptionsChanged audioOptionsChanged) {
        AudioSettingsFragment fragment = new AudioSettingsFragment();
        // The callback is stored in a field rather than in a Bundle of arguments, so it exists
        // only on this instance.
        fragment.audioOptionsChanged = audioOptionsChanged;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_audio_settings, container, false);
        initializeTrackList(view);
        addFooterViewToList();
        new AudioSettingsVH(view).init();
        lvTracks.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected ArrayList<KeyValuePair> getTracks() {
        // Returns null when the host is not a VideoPlayerActivity, including before context is
        // set.
        if (context != null && context instanceof VideoPlayerActivity) {
            return ((VideoPlayerActivity) context).getNativeAudioTracks();
        }
        return null;
    }

    @Override
    protected int getSelectedTrack() {
        return ((VideoPlayerActivity) context).getSelectedAudioTrack();
    }

    @Override
    protected void notifyPlayerOnTrackChanged(int position) {
        // The list position is forwarded as is.
        if (audioOptionsChanged != null) {
            audioOptionsChanged.onAudioTrackChanged(position);
        }
    }

    /**
     * Add a list footer so that audio delay shows at end
     */
    private void addFooterViewToList() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.layout_audio_delay, null);
        lvTracks.addFooterView(footerView);
    }

    /**
     * Sorting triggers no action here.
     */
    @Override
    public void refreshOnSort() {
    }

    /**
     * View holder to handle audio delay views
     */
    private class AudioSettingsVH implements View.OnClickListener {
        private TextView tvHeaderText = null;
        private TextView tvAudioDelay = null;
        private RadioButton btnPlus = null;
        private RadioButton btnMinus = null;
        private SegmentedGroup segmentedGroup = null;
        /**
         * The step used by both buttons. Whatever the stored value, the result is kept within the
         * range -10 to 10.
         */
        private static final float AUDIO_DELAY_CHANGE = 0.1f;

        /**
         * Constructor
         *
         * @param view to extract data
         */
        AudioSettingsVH(View view) {
            tvHeaderText = view.findViewById(R.id.tv_settings_header);
            tvAudioDelay = view.findViewById(R.id.tv_audio_delay_val);
            btnMinus = view.findViewById(R.id.btn_minus);
            btnPlus = view.findViewById(R.id.btn_plus);
            segmentedGroup = view.findViewById(R.id.segmented_audio_delay);
        }

        /**
         * Initialize the views
         */
        public void init() {
            tvHeaderText.setText("Audio");
            // Shows the saved delay right away, so the footer matches the stored preference before
            // any button is pressed.
            tvAudioDelay.setText(CodeUtils.formatTwoDecimalPlace(PreferenceBL.getInstance().getAudioDelay(context)));
            btnPlus.setOnClickListener(this);
            btnMinus.setOnClickListener(this);
            segmentedGroup.setTintColor(getResources().getColor(R.color.white), getResources().getColor(R.color.colorPrimary));
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_plus:
                    PreferenceBL preferenceBL = PreferenceBL.getInstance();
                    // Worked example: a stored value of 9.95 plus 0.1 gives 10.05, which Math.min
                    // caps at 10.0. Adding the float 0.1f can introduce small errors, so the value
                    // passes through CodeUtils.round with 2 before it is saved and shown.
                    float audioDelay = Math.min(preferenceBL.getAudioDelay(context) + AUDIO_DELAY_CHANGE, 10.0f);
                    audioDelay = CodeUtils.round(audioDelay, 2);
                    // onAudioDelayChanged carries no value, so the new delay is saved first and
                    // the display updated before the callback fires.
                    preferenceBL.setAudioDelay(context, audioDelay);
                    tvAudioDelay.setText(CodeUtils.formatTwoDecimalPlace(audioDelay));
                    notifyAudioDelayToPlayer();
                    break;
                case R.id.btn_minus:
                    // The variables reuse the declarations from the plus case, because both cases
                    // share the switch block's scope.
                    preferenceBL = PreferenceBL.getInstance();
                    // Worked example: -9.95 minus 0.1 gives -10.05, which Math.max raises to
                    // -10.0.
                    audioDelay = Math.max(preferenceBL.getAudioDelay(context) - AUDIO_DELAY_CHANGE, -10.0f);
                    audioDelay = CodeUtils.round(audioDelay, 2);
                    preferenceBL.setAudioDelay(context, audioDelay);
                    tvAudioDelay.setText(CodeUtils.formatTwoDecimalPlace(audioDelay));
                    notifyAudioDelayToPlayer();
                    break;
            }
        }

        /**
         * Notify the player activity about audio delay
         */
        private void notifyAudioDelayToPlayer() {
            if (audioOptionsChanged != null) {
                audioOptionsChanged.onAudioDelayChanged();
            }
        }
    }
}
