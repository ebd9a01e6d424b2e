/*
 * Builds the Subtitles tab from layout_subtitles_settings and fills its four value rows from
 * VideoPlayerActivity.selectedSubtitle and the stored preferences, refreshing them on creation, on
 * return from a list and after a load. A row tap hides the rows and shows a ListFragment or
 * KeyValueListFragment, and the search button asks SubtitleDownloadBL for matches into the results
 * list shared with SubtitleListAdapter. A tapped result is downloaded unless it already has a file
 * path; loadIntoPlayer then records it as the selected subtitle and hands its path to the hosting
 * VideoPlayerActivity. Every network callback first checks isAdded, since it may arrive after the
 * fragment has left its activity.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.JsonManager;
import com.obroria.playerxtreme.model.bl.PreferenceBL;
import com.obroria.playerxtreme.model.bl.SubtitleDownloadBL;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.bo.Subtitle;
import com.obroria.playerxtreme.model.bo.SubtitleEncoding;
import com.obroria.playerxtreme.presentation.adapters.SubtitleListAdapter;
import com.obroria.playerxtreme.presentation.interfaces.HttpResponseInterface;
import com.obroria.playerxtreme.presentation.vlc.VideoPlayerActivity;

import java.util.ArrayList;

/**
 * The Subtitles tab of the player's settings dialog: rows that open the track, font size,
 * encoding and language lists in rlt_container, and the online search, whose results are
 * downloaded and loaded into the player on a tap.
 */
public class SubtitlesSettingsFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Also used as the header text at the top of the tab.
     */
    private static final String TAG = "Subtitles";
    /**
     * Each title is handed to the list fragment opened for its row.
     */
    private static final String TRACKS_TITLE = "Subtitle Tracks";
    private static final String FONT_SIZE_TITLE = "Subtitle Font Size";
    private static final String ENCODING_TITLE = "Subtitle Encoding";
    private static final String LANGUAGE_TITLE = "Subtitle Language";

    /**
     * Kept in a field like the other tabs' arguments.
     */
    private MediaFile mediaFile = null;

    private TextView tvTrackValue = null, tvFontSizeValue = null, tvEncodingValue = null, tvLanguageValue = null;
    private TextView tvSearchMessage = null;
    private EditText etSearch = null;
    private ProgressBar pbSearch = null;
    private ListView lvResults = null;
    private SubtitleListAdapter resultsAdapter = null;
    /**
     * The same list object is given to the adapter and passed again through setSubtitles, so
     * clearing or filling it changes the rows once notifyDataSetChanged runs.
     */
    private ArrayList<Subtitle> results = new ArrayList<>();

    public SubtitlesSettingsFragment() {
    }

    public static SubtitlesSettingsFragment newInstance(MediaFile mediaFile) {
        SubtitlesSettingsFragment fragment = new SubtitlesSettingsFragment();
        // Without this call mediaFile stays null, the case the null checks below allow for.
        fragment.mediaFile = mediaFile;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_subtitles_settings, container, false);
        initRootContainer(view);
        ((TextView) view.findViewById(R.id.tv_settings_header)).setText(TAG);
        tvTrackValue = view.findViewById(R.id.tv_subtitle_track_value);
        tvFontSizeValue = view.findViewById(R.id.tv_font_size_value);
        tvEncodingValue = view.findViewById(R.id.tv_encoding_value);
        tvLanguageValue = view.findViewById(R.id.tv_language_value);
        view.findViewById(R.id.ll_subtitle_tracks).setOnClickListener(this);
        view.findViewById(R.id.ll_font_size).setOnClickListener(this);
        view.findViewById(R.id.ll_encoding).setOnClickListener(this);
        view.findViewById(R.id.ll_language).setOnClickListener(this);
        view.findViewById(R.id.tv_search_subtitle).setOnClickListener(this);

        etSearch = view.findViewById(R.id.et_subtitle_search);
        pbSearch = view.findViewById(R.id.pb_subtitle_search);
        tvSearchMessage = view.findViewById(R.id.tv_search_message);
        lvResults = view.findViewById(R.id.lv_subtitle_results);
        resultsAdapter = new SubtitleListAdapter(context, R.layout.layout_option_item, results, "");
        lvResults.setAdapter(resultsAdapter);
        lvResults.setOnItemClickListener(this);
        // The search box starts with the media's title minus its extension; a media without a
        // title leaves the box empty.
        if (mediaFile != null && mediaFile.getTitle() != null)
            etSearch.setText(mediaFile.getTitleWithoutExtension());

        // The views are bound before this call because refreshValues writes to them.
        refreshValues();
        return view;
    }

    /**
     * Back from a list: the rows show the values it may have changed.
     */
    @Override
    public void showContent() {
        super.showContent();
        refreshValues();
    }

    private void refreshValues() {
        Subtitle selected = VideoPlayerActivity.selectedSubtitle;
        // A missing selection, or one with an empty name, shows the "none" string.
        tvTrackValue.setText(selected != null && !selected.getSubtitleName().isEmpty() ? selected.getSubtitleName() : getString(R.string.player_subtitle_none));
        tvFontSizeValue.setText(PreferenceBL.getInstance().getSubtitleSizeString(context));
        tvEncodingValue.setText(SubtitleEncoding.getSelectedEncodingKey(context));
        // Only the first id of a comma-separated list is shown: "en,fr" gives "en", and an empty
        // value gives an empty text.
        tvLanguageValue.setText(PreferenceBL.getInstance().getSubtitleLanguageId(context).split(",")[0]);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_subtitle_tracks) {
            // The tracks list is given no options, only the media file.
            ListFragment fragment = ListFragment.newInstance(TRACKS_TITLE, null, false);
            fragment.setMediaFile(mediaFile);
            openList(fragment);
        } else if (id == R.id.ll_font_size) {
            // Font size and encoding options are read through JsonManager each time their row is
            // tapped.
            openList(ListFragment.newInstance(FONT_SIZE_TITLE, JsonManager.getInstance().readTextSizeOptions(context), false));
        } else if (id == R.id.ll_encoding) {
            openList(KeyValueListFragment.getInstance(ENCODING_TITLE, false, JsonManager.getInstance().readEncodingOptions(context)));
        } else if (id == R.id.ll_language) {
            // No pairs: the list fetches the languages itself.
            openList(KeyValueListFragment.getInstance(LANGUAGE_TITLE, false, null));
        } else if (id == R.id.tv_search_subtitle) {
            searchSubtitles(etSearch.getText().toString().trim());
        }
    }

    private void openList(ListFragment fragment) {
        // The settings rows are hidden while the list is shown, and the list is tagged with its
        // class name.
        setFragmentContainerVisibility(View.GONE);
        showFragment(fragment, fragment.getClass().getSimpleName());
    }

    private void searchSubtitles(String text) {
        // A blank or whitespace-only query does nothing, because the caller has already trimmed
        // the text.
        if (text.isEmpty())
            return;
        // Old results and any message are cleared before the request, so the previous rows and
        // message do not stay up while it runs.
        results.clear();
        resultsAdapter.setSubtitles(results);
        resultsAdapter.notifyDataSetChanged();
        showMessage(null);
        pbSearch.setVisibility(View.VISIBLE);
        SubtitleDownloadBL.getInstance().searchSubtitles(context, text, new HttpResponseInterface() {
            @Override
            public void onSuccess(Object result) {
                // getString and the views need the fragment attached, so an answer that arrives
                // after it has left is dropped.
                if (!isAdded())
                    return;
                pbSearch.setVisibility(View.GONE);
                results.clear();
                // Any result that is not an ArrayList counts as no matches and shows the
                // no-results message.
                if (result instanceof ArrayList)
                    results.addAll((ArrayList<Subtitle>) result);
                resultsAdapter.setSubtitles(results);
                resultsAdapter.notifyDataSetChanged();
                showMessage(results.isEmpty() ? getString(R.string.player_subtitle_no_results) : null);
            }

            @Override
            public void onFailure(String message) {
                if (!isAdded())
                    return;
                pbSearch.setVisibility(View.GONE);
                // The failure text replaces the search message, and the results stay cleared.
                showMessage(message);
            }
        });
    }

    /**
     * A tap on a found subtitle downloads it, then loads it into the player.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards the get below against a position outside results.
        if (position >= results.size())
            return;
        final Subtitle subtitle = results.get(position);
        // The adapter's header row is a blank Subtitle.
        if (subtitle.getSubtitleName().isEmpty())
            return;
        // A subtitle that already has a file path goes straight to the player without another
        // download.
        if (!subtitle.getFilePath().isEmpty()) {
            loadIntoPlayer(subtitle);
            return;
        }
        pbSearch.setVisibility(View.VISIBLE);
        // The same Subtitle object is loaded once the download succeeds; on failure only the
        // message changes.
        SubtitleDownloadBL.getInstance().downloadSubtitle(context, subtitle, mediaFile, new HttpResponseInterface() {
            @Override
            public void onSuccess(Object result) {
                if (!isAdded())
                    return;
                pbSearch.setVisibility(View.GONE);
                loadIntoPlayer(subtitle);
            }

            @Override
            public void onFailure(String message) {
                if (!isAdded())
                    return;
                pbSearch.setVisibility(View.GONE);
                showMessage(message);
            }
        });
    }

    private void loadIntoPlayer(Subtitle subtitle) {
        // This static selection is what refreshValues reads for the track row.
        VideoPlayerActivity.selectedSubtitle = subtitle;
        if (mediaFile != null)
            mediaFile.setSubtitleName(subtitle.getSubtitleName());
        // The player is told only when the host activity is VideoPlayerActivity; otherwise only
        // the selection, the adapter mark and the message change.
        if (context instanceof VideoPlayerActivity) {
            ((VideoPlayerActivity) context).loadSubtitles(subtitle.getFilePath());
            ((VideoPlayerActivity) context).setSelectedTrackName(subtitle.getSubtitleName());
        }
        resultsAdapter.setSelectedSubName(subtitle.getSubtitleName());
        resultsAdapter.notifyDataSetChanged();
        showMessage(getString(R.string.player_subtitle_loaded, subtitle.getSubtitleName()));
        // Updates the track row to the new name.
        refreshValues();
    }

    private void showMessage(String message) {
        // Null hides the message line, and any other text shows it.
        tvSearchMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
        tvSearchMessage.setText(message);
    }

    /**
     * There is nothing to sort in this tab, so the hook is empty.
     */
    @Override
    public void refreshOnSort() {
    }
}
