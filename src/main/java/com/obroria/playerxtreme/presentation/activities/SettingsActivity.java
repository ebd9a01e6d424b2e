/*
 * Shows the settings categories as a list, each tap opening the matching preference fragment in a
 * placeholder. Each opened page is added to the back stack and the list is hidden while it is
 * shown. Back and toolbar Up both pop one page and finish the activity when there is nothing to
 * pop. Once the stack is empty again, the list and the "Settings" title are restored. The icon and
 * title arrays are parallel and indexed by the LIST to GENERAL constants, which are also the click
 * positions.
 */
package com.obroria.playerxtreme.presentation.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bo.SettingsItem;
import com.obroria.playerxtreme.presentation.fragments.AudioPreferencesFragment;
import com.obroria.playerxtreme.presentation.fragments.DecoderPreferencesFragment;
import com.obroria.playerxtreme.presentation.fragments.GeneralPreferencesFragment;
import com.obroria.playerxtreme.presentation.fragments.ListPreferenceFragment;
import com.obroria.playerxtreme.presentation.fragments.PlayerPreferencesFragment;
import com.obroria.playerxtreme.presentation.fragments.SubtitlePreferenceFragment;

public class SettingsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "Settings";
    /**
     * Parallel to SETTINGS_ITEM_TITLE: index i gives the icon for title i, and both need at least
     * SETTINGS_LIST_SIZE entries for the static block.
     */
    private static final int[] SETTINGS_ITEM_RES = {R.drawable.cell_menu, R.drawable.cell_play, R.drawable.cell_wheel, R.drawable.cell_music, R.drawable.cell_comment, R.drawable.cell_board};
    private static final String[] SETTINGS_ITEM_TITLE = {"List", "Player", "Decoder", "Audio", "Subtitle", "General"};
    /**
     * Row positions in the list, used both as array indexes and as the cases in onItemClick.
     */
    public static final int LIST = 0;
    public static final int PLAYER = 1;
    public static final int DECODER = 2;
    public static final int AUDIO = 3;
    public static final int SUBTITLE = 4;
    public static final int GENERAL = 5;
    public static final int SETTINGS_LIST_SIZE = 6;
    private ListView lvSettings = null;
    private SettingsListAdapter settingsListAdapter = null;
    /**
     * Static, so it is built once when the class loads and shared by every instance.
     */
    private static SettingsItem settingsItemArr[] = new SettingsItem[SETTINGS_LIST_SIZE];

    static {
        for (int i = 0; i < SETTINGS_LIST_SIZE; i++) {
            settingsItemArr[i] = new SettingsItem(SETTINGS_ITEM_RES[i], SETTINGS_ITEM_TITLE[i]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings_activity);
        homeButtonVisibility = true;
        // Must come before displayHomeButton and setActionBarTitle, which do nothing while
        // mActionBar is null.
        initToolbar();
        displayHomeButton(true);
        // The adapter holds no data of its own; rows come from settingsItemArr.
        settingsListAdapter = new SettingsListAdapter(this, R.layout.layout_settings_item);
        lvSettings = findViewById(R.id.lv_settings);
        lvSettings.setAdapter(settingsListAdapter);
        setActionBarTitle("Settings");
        lvSettings.setOnItemClickListener(this);
        // A page restored with the activity (e.g. after a rotation) keeps the list hidden under it;
        // the page sets its own title when it resumes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            lvSettings.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the toolbar home button is handled here; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onHomeButtonPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back goes the way of toolbar Up; BaseActivity only hands it to a registered fragment.
        onHomeButtonPressed();
    }

    private void loadFragment(Fragment fragment) {
        // INVISIBLE hides the list but keeps its layout space.
        lvSettings.setVisibility(View.INVISIBLE);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_placeholder, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position equals the category constant; a position with no matching case does
        // nothing.
        switch (position) {
            case LIST:
                loadFragment(new ListPreferenceFragment());
                break;
            case PLAYER:
                loadFragment(new PlayerPreferencesFragment());
                break;
            case DECODER:
                loadFragment(new DecoderPreferencesFragment());
                break;
            case AUDIO:
                loadFragment(new AudioPreferencesFragment());
                break;
            case SUBTITLE:
                loadFragment(new SubtitlePreferenceFragment());
                break;
            case GENERAL:
                loadFragment(new GeneralPreferencesFragment());
                break;
        }
    }

    @Override
    void onHomeButtonPressed() {
        // An empty back stack makes popBackStackImmediate return false, which finishes the
        // activity. With one page open, the pop succeeds, the count drops to 0, and the title and
        // list come back.
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            finish();
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setActionBarTitle("Settings");
            lvSettings.setVisibility(View.VISIBLE);
        }
    }

    private class SettingsListAdapter extends ArrayAdapter {
        private LayoutInflater inflater = null;

        public SettingsListAdapter(@NonNull Context context, int resource) {
            super(context, resource);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A fixed six rows, one per category.
            return SETTINGS_LIST_SIZE;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.layout_settings_item, null);

            SettingsItemViewHolder holder = new SettingsItemViewHolder(convertView);
            // The position indexes the static array directly, so it must stay below
            // SETTINGS_LIST_SIZE.
            holder.setContent(settingsItemArr[position]);
            return convertView;
        }
    }

    private class SettingsItemViewHolder {
        private ImageView ivIcon = null;
        private TextView tvTitle = null;

        SettingsItemViewHolder(View view) {
            ivIcon = view.findViewById(R.id.iv_icon);
            tvTitle = view.findViewById(R.id.tv_item_title);
        }

        public void setContent(SettingsItem settingsItem) {
            ivIcon.setImageResource(settingsItem.getIconId());
            tvTitle.setText(settingsItem.getTitle());
        }
    }
}
