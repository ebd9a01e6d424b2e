/*
 * Shows a no-frame dialog with video, audio and subtitle tabs over a pager, where tapping a tab
 * moves the pager to the page with the same index. newInstance stores the media file and the
 * starting tab. The audio and video callbacks are read only when the pager creates each page, so
 * calling a setter later does not reach pages already built. A view holder draws the selected
 * tab's icon and text and keeps the pager on the same index.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.presentation.interfaces.AudioOptionsChanged;
import com.obroria.playerxtreme.presentation.interfaces.OnVideoOptionsChanged;
import com.obroria.playerxtreme.presentation.views.NonSwipeableViewPager;

public class SettingsDialog extends BaseDialogFragment {

    /**
     * Used both as the page count and as the offscreen limit, so all three pages are kept once
     * created; the tab arrays are sized to match.
     */
    private static final int PAGE_LIMIT = 3;

    private Context context = null;
    private SettingsViewHolder viewHolder = null;
    private MediaFile mediaFile = null;
    private AudioOptionsChanged audioOptionsChanged = null;
    private OnVideoOptionsChanged videoOptionsChanged = null;
    /**
     * Starting tab index: 0 for video, 1 for audio, 2 for subtitles. A value outside 0 to 2 would
     * index past the three-element tab arrays.
     */
    private int position=0;

    public static SettingsDialog newInstance(MediaFile _mediaFile, int position) {
        SettingsDialog settingsDialog = new SettingsDialog();
        settingsDialog.mediaFile = _mediaFile;
        settingsDialog.position = position;
        return settingsDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_settings_dialog, container, false);
        viewHolder = new SettingsViewHolder(view);
        // init needs the pager and tab views found by the constructor, so the holder must be built
        // first.
        viewHolder.init(position);
        return view;
    }

    public AudioOptionsChanged getAudioOptionsChanged() {
        return audioOptionsChanged;
    }

    public void setAudioOptionsChanged(AudioOptionsChanged audioOptionsChanged) {
        this.audioOptionsChanged = audioOptionsChanged;
    }

    public OnVideoOptionsChanged getVideoOptionsChanged() {
        return videoOptionsChanged;
    }

    public void setVideoOptionsChanged(OnVideoOptionsChanged videoOptionsChanged) {
        this.videoOptionsChanged = videoOptionsChanged;
    }

    private class SettingsViewHolder implements View.OnClickListener {

        private NonSwipeableViewPager vpSettings = null;
        private LinearLayout llVideo = null, llAudio = null, llSubTitles = null;
        /**
         * The tab currently drawn as selected, so the next tap can restore its unselected look.
         */
        private int lastSelectedPosition = 0;

        /**
         * Indexed by tab position, in the same order as the pages: video, audio, subtitles.
         */
        private final int[] unselectedTabImages = {
                R.drawable.ic_video,
                R.drawable.ic_audio,
                R.drawable.ic_subtitle
        };

        private final int[] selectedTabImages = {
                R.drawable.ic_video_selected,
                R.drawable.ic_audio_selected,
                R.drawable.ic_subtitle_selected
        };

        private ImageView ivTabImages[] = null;
        private TextView tvTabsText[] = null;


        SettingsViewHolder(View view) {
            vpSettings = view.findViewById(R.id.vp_settings_container);
            // Uses the child fragment manager, so the page fragments belong to this dialog.
            vpSettings.setAdapter(new SettingsPagerAdapter(getChildFragmentManager()));
            vpSettings.setOffscreenPageLimit(PAGE_LIMIT);

            llVideo = view.findViewById(R.id.ll_video_tab);
            llAudio = view.findViewById(R.id.ll_audio_tab);
            llSubTitles = view.findViewById(R.id.ll_subtitle_tab);

            ivTabImages = new ImageView[3];
            ivTabImages[0] = view.findViewById(R.id.iv_video_icon);
            ivTabImages[1] = view.findViewById(R.id.iv_audio_icon);
            ivTabImages[2] = view.findViewById(R.id.iv_subtitles_icon);

            tvTabsText = new TextView[3];
            tvTabsText[0] = view.findViewById(R.id.tv_video);
            tvTabsText[1] = view.findViewById(R.id.tv_audio);
            tvTabsText[2] = view.findViewById(R.id.tv_subtitles);
        }

        /**
         * Moves the pager to the starting page without animation and draws that tab as selected;
         * the other tabs keep the look the layout gives them.
         */
        public void init(int _lastSelectedPosition) {
            llVideo.setOnClickListener(this);
            llAudio.setOnClickListener(this);
            llSubTitles.setOnClickListener(this);
            vpSettings.setCurrentItem(_lastSelectedPosition, false);
            selectTab(_lastSelectedPosition);
            this.lastSelectedPosition = _lastSelectedPosition;
        }

        @Override
        public void onClick(View view) {

            // Each branch draws the previous tab as unselected, selects the tapped one, records it
            // and moves the pager. Tapping audio while video is shown unselects tab 0, selects tab
            // 1 and shows page 1.
            int id = view.getId();
            if (id == R.id.ll_video_tab) {
                unselectTab(lastSelectedPosition);
                selectTab(0);
                lastSelectedPosition = 0;
                vpSettings.setCurrentItem(0, false);
            } else if (id == R.id.ll_audio_tab) {
                unselectTab(lastSelectedPosition);
                selectTab(1);
                lastSelectedPosition = 1;
                vpSettings.setCurrentItem(1, false);
            } else if (id == R.id.ll_subtitle_tab) {
                unselectTab(lastSelectedPosition);
                selectTab(2);
                lastSelectedPosition = 2;
                vpSettings.setCurrentItem(2, false);
            }
        }

        private void unselectTab(int position) {
            tvTabsText[position].setTextColor(ContextCompat.getColor(context,R.color.colorWhiteFade));
            ivTabImages[position].setImageResource(unselectedTabImages[position]);
        }

        private void selectTab(int position) {
            tvTabsText[position].setTextColor(ContextCompat.getColor(context,R.color.white));
            ivTabImages[position].setImageResource(selectedTabImages[position]);
        }
    }

    /**
     * Builds page fragments by index. FragmentPagerAdapter calls getItem only for a page not yet
     * created, and because getItemId returns the position, each cached fragment is keyed by its
     * index.
     */
    public class SettingsPagerAdapter extends FragmentPagerAdapter {

        public SettingsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {

                case 0: {
                    return VideoSettingsFragment.newInstance(getVideoOptionsChanged());
                }

                case 1: {
                    return AudioSettingsFragment.newInstance(getAudioOptionsChanged());
                }

                case 2: {
                    return SubtitlesSettingsFragment.newInstance(mediaFile);
                }
            }
            // Not reached while getCount returns PAGE_LIMIT, since positions then run from 0 to 2.
            return null;
        }

        @Override
        public int getCount() {
            return PAGE_LIMIT;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }


}
