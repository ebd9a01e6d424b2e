/*
 * Builds a titled list screen from a header, an options array and a track-title flag, all carried
 * in the fragment arguments, so newInstance or populateArguments must run before the fragment is
 * created. onCreate reads the arguments back, and onCreateView sets up the top bar and the list.
 * initializeAdapter then picks one of two modes: an OptionsAdapter that handles its own clicks, or
 * a SubtitleListAdapter whose clicks come back to onItemClick. A subtitle click records the choice
 * on the media file, in the player's static selectedSubtitle and in the adapter. It then asks a
 * hosting VideoPlayerActivity to load that subtitle by file path or by track id.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bl.SubtitleBL;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.bo.Subtitle;
import com.obroria.playerxtreme.presentation.adapters.OptionsAdapter;
import com.obroria.playerxtreme.presentation.adapters.SubtitleListAdapter;
import com.obroria.playerxtreme.presentation.viewholders.SettingsTopBarVH;
import com.obroria.playerxtreme.presentation.vlc.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a titled list of string options, or, when the header is exactly "Subtitle Tracks", the
 * player's subtitle tracks and files and those found in the app's subtitle folder.
 */
public class ListFragment extends Fragment implements AdapterView.OnItemClickListener
{


    /**
     * Bundle keys under which populateArguments stores the options array, the header and the
     * track-title flag that onCreate reads back.
     */
    protected static final String OPTIONS_ARG = "optionsArr";
    protected static final String HEADER_ARG = "headerTitle";
    protected static final String TRACK_TITLE = "subtitleTrack";
    /**
     * Set by initializeAdapter. In subtitle mode it holds a SubtitleListAdapter, and onItemClick
     * checks for that type before acting.
     */
    protected OptionsAdapter optionsAdapter = null;
    protected ListView lvOptions = null;
    protected TextView tracksTitle = null;

    /**
     * Stored in onAttach and used to build the adapters and to reach a hosting
     * VideoPlayerActivity.
     */
    protected Context context = null;
    protected SettingsTopBarVH settingsTopBarVH = null;
    protected String[] options = null;
    protected String headerTitle = null;
    protected boolean showTrackTitle = false;
    private MediaFile mediaFile = null;

    /**
     * Replaced on each getSubtitleFromFolder call; onSubtitleClick reads the same position from it
     * as from the adapter's list.
     */
    ArrayList<Subtitle> subtitleList;


    public ListFragment()
    {
    }

    /**
     * showTrackTitle is unboxed for putBoolean, so it must not be null.
     */
    public static ListFragment newInstance(String headerTitle, String[] options, Boolean showTrackTitle)
    {
        ListFragment fragment = new ListFragment();
        fragment.populateArguments(headerTitle, options, showTrackTitle);
        return fragment;
    }

    /**
     * Must run before the fragment is added, because onCreate reads these keys and the system
     * keeps the arguments bundle across recreation.
     */
    public void populateArguments(String headerTitle, String[] options, Boolean showTrackTitle)
    {
        Bundle arguments = new Bundle();
        arguments.putStringArray(OPTIONS_ARG, options);
        arguments.putString(HEADER_ARG, headerTitle);
        arguments.putBoolean(TRACK_TITLE, showTrackTitle);
        this.setArguments(arguments);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The arguments must have been set through newInstance or populateArguments;
        // getArguments() is used here without a null check.
        options = getArguments().getStringArray(OPTIONS_ARG);
        headerTitle = getArguments().getString(HEADER_ARG);
        showTrackTitle = getArguments().getBoolean(TRACK_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.layout_list_fragment, container, false);

        settingsTopBarVH = new SettingsTopBarVH(rootView);
        settingsTopBarVH.init(headerTitle, this.getParentFragment());
        tracksTitle = rootView.findViewById(R.id.tv_tracks_title);
        lvOptions = rootView.findViewById(R.id.lv_options);
        // Must run after lvOptions is found, because both branches attach a click listener to it.
        initializeAdapter();

        lvOptions.setAdapter(optionsAdapter);
        // The track heading is only ever made visible here, never hidden, so otherwise it keeps
        // the layout's own visibility.
        if (showTrackTitle)
            tracksTitle.setVisibility(View.VISIBLE);
        return rootView;
    }

    protected void initializeAdapter()
    {
        // The header must not be null, and only this exact, case-sensitive text selects subtitle
        // mode.
        if(!headerTitle.equals("Subtitle Tracks"))
        {
            optionsAdapter = new OptionsAdapter(context, R.layout.layout_option_item, options,headerTitle);
            lvOptions.setOnItemClickListener(optionsAdapter);
        }
        else {
            // Called for its side effect: it fills subtitleList and assigns optionsAdapter, which
            // onCreateView then sets on the list. The returned list is not used.
            getSubtitleFromFolder();
            lvOptions.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only subtitle mode acts on clicks here; in the options mode the OptionsAdapter is the
        // listener instead.
        if (optionsAdapter != null && optionsAdapter instanceof SubtitleListAdapter) {
            onSubtitleClick((SubtitleListAdapter) optionsAdapter, position);
        }
    }

    private void onSubtitleClick(SubtitleListAdapter adapter, int position) {

        // A null entry at the tapped position leaves everything unchanged. mediaFile is written
        // next, so setMediaFile must have supplied one before a subtitle is tapped.
        if (adapter.getSubtitles() != null && adapter.getSubtitles().get(position) != null) {
            Subtitle subtitle = adapter.getSubtitles().get(position);
            mediaFile.setSubtitleName(subtitle.getSubtitleName());
            // Stored statically so that the next list built by getSubtitleFromFolder can mark this
            // subtitle as the selected one.
            VideoPlayerActivity.selectedSubtitle = subtitleList.get(position);

            adapter.setSelectedSubName(subtitle.getSubtitleName());
            if (context instanceof VideoPlayerActivity) {
                // A file path takes priority over a track id. For example, path "" and id "3"
                // calls loadSubtitles(3), and an entry with neither only updates the selected
                // name. The id is parsed with Integer.parseInt, so it must be numeric.
                if (!subtitle.getFilePath().isEmpty()) {
                    ((VideoPlayerActivity) context).loadSubtitles(subtitle.getFilePath());
                } else if (!subtitle.getSubtitleId().isEmpty()) {
                    ((VideoPlayerActivity) context).loadSubtitles(Integer.parseInt(subtitle.getSubtitleId()));
                }
                ((VideoPlayerActivity) context).setSelectedTrackName(subtitle.getSubtitleName());
            }
            // Redraws the rows so the newly selected name is marked.
            adapter.notifyDataSetChanged();
        }


    }

    public MediaFile getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(MediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    /**
     * Each call replaces both subtitleList and optionsAdapter, so a caller must set the new
     * adapter on the list view itself.
     */
    public ArrayList<Subtitle> getSubtitleFromFolder(){
        // The player's entries come first ("Disable", embedded tracks, files beside the video, saved
        // downloads), then the other files of PlayerXtreme/Subtitles under the app's files directory.
        subtitleList = new ArrayList<>(SubtitleBL.getInstance().getAllSubtitles(context, mediaFile));
        // Read before the list is built. When it is null, an empty name is passed to the adapter,
        // so no row starts as selected.
        Subtitle subTitle = VideoPlayerActivity.selectedSubtitle;
        String subPath = requireContext().getFilesDir()+"/PlayerXtreme/Subtitles";
        Log.v("helloTestSubtitlePath",""+subPath);
        File dir = new File(subPath);
        File[] directoryListing = dir.listFiles();
        // listFiles returns null when the folder is missing or unreadable; in that case only the
        // player's own entries are listed.
        if (directoryListing != null) {
            for(int i=0;i< directoryListing.length;i++) {
                   // Subfolders and the saved downloads listed above are skipped.
                   if(directoryListing[i].isFile() && !DBHandler.getInstance().subtitleFileExists(directoryListing[i].getAbsolutePath()))  {
                    System.out.println("File " + directoryListing[i].getName());
                    Subtitle subtitle = new Subtitle();
                    subtitle.setFilePath(directoryListing[i].getAbsolutePath());
                    subtitle.setSubtitleName((directoryListing[i].getName()));
                    Log.v("helloTestSubtitlePath",""+directoryListing[i].getName());
                    Log.v("helloTestSubtitlePath",""+directoryListing[i].getAbsolutePath());
                    subtitleList.add(subtitle);
                }
            }
        }
        if(subTitle!=null) {
            optionsAdapter = new SubtitleListAdapter(context, R.layout.layout_option_item, subtitleList, subTitle.getSubtitleName());
        }else {
            optionsAdapter = new SubtitleListAdapter(context, R.layout.layout_option_item, subtitleList, "");
        }

        return subtitleList;
    }
}
