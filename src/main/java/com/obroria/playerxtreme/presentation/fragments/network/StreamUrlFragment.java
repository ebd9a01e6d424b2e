/*
 * Builds a history list from MediaDatabase's stream history and routes both the play button and
 * the keyboard's Go or Enter action to playUrl. playUrl stores the URL, reloads the list from the
 * database and then opens the stream on the activity. The title is set when the view is built, and
 * onDestroyView sets it back to "Network" and brings back the host's add button.
 */
package com.obroria.playerxtreme.presentation.fragments.network;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.util.MediaUtils;
import com.obroria.playerxtreme.model.util.UiTools;
import com.obroria.playerxtreme.presentation.activities.BaseActivity;
import com.obroria.playerxtreme.presentation.adapters.StreamHistoryAdapter;
import com.obroria.playerxtreme.presentation.vlc.MediaDatabase;

/**
 * "Via URL": plays a typed URL, or one picked from the stream history, and keeps each played URL
 * in the history. Added over the main screen, so the add button comes back when it closes.
 */
public class StreamUrlFragment extends Fragment {

    private EditText etStreamUrl = null;
    private StreamHistoryAdapter historyAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_stream_url_fragment, container, false);
        etStreamUrl = view.findViewById(R.id.et_stream_url);
        RecyclerView rvHistory = view.findViewById(R.id.rv_stream_history);
        rvHistory.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The adapter starts from the history as read now; playUrl later hands it a fresh copy
        // through setList rather than changing this list.
        historyAdapter = new StreamHistoryAdapter(MediaDatabase.getInstance().getMrlhistory());
        rvHistory.setAdapter(historyAdapter);

        view.findViewById(R.id.btn_stream_play).setOnClickListener(v -> playUrl());
        etStreamUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event is null when the keyboard sends an editor action such as Go, so it is
                // checked before its key code is read; returning true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    playUrl();
                    return true;
                }
                return false;
            }
        });
        ((BaseActivity) getActivity()).setActionBarTitle(getString(R.string.network_stream_url_title));
        return view;
    }

    /**
     * Saves the typed URL at the top of the history, then plays it.
     */
    private void playUrl() {
        String url = etStreamUrl.getText().toString().trim();
        // Empty or whitespace-only input does nothing, so no blank entry is ever added to the
        // history.
        if (url.isEmpty()) {
            return;
        }
        // The keyboard is hidden before the player opens.
        UiTools.setKeyboardVisibility(etStreamUrl, false);
        MediaDatabase.getInstance().addMrlhistoryItem(url);
        // The list is reloaded from the database, not patched in place, so the rows keep whatever
        // order and de-duplication addMrlhistoryItem applies.
        historyAdapter.setList(MediaDatabase.getInstance().getMrlhistory());
        MediaUtils.openStream(getActivity(), url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getActivity returns null once the fragment is detached; instanceof is false for null, so
        // the title and add button are then left alone.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setActionBarTitle("Network");
            ((BaseActivity) getActivity()).showAddButton();
        }
    }
}
