/*
 * Runs a two-page onboarding pager that only the Next and Skip buttons move. Both buttons take
 * page 0 to page 1 and, from page 1, open FileManagerActivity and finish. The activity also moves
 * on when any permission result comes back, when the deny callback fires, and on every resume once
 * storage permission is granted. The agree callback opens the all-files access settings through
 * requestPermission.
 */
package com.obroria.playerxtreme.presentation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.viewpager2.widget.ViewPager2;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.presentation.adapters.PermissionPagerAdapter;
import com.obroria.playerxtreme.vlcandroid.utils.DialogUtil;

public class PermissionActivity extends BaseActivity {
    ViewPager2 viewPager;
    PermissionPagerAdapter adapter;

    /**
     * Agree opens the all-files access settings; deny goes straight on to the file manager.
     */
    DialogUtil.PermissionCallback permissionListener = new DialogUtil.PermissionCallback() {
        @Override
        public void onAgreeClick() {
            requestPermission();
        }
        @Override
        public void onDenyClick() {
            denyPermission();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        viewPager = findViewById(R.id.vpPermission);
        adapter = new PermissionPagerAdapter(getSupportFragmentManager(), getLifecycle());
        viewPager.setAdapter(adapter);
        // Swiping is off, so the page changes only through the buttons.
        viewPager.setUserInputEnabled(false);

        setClickListener();
    }

    void setClickListener()
    {
        findViewById(R.id.btnNext).setOnClickListener(v -> {
            // Page 0 advances to page 1 with animation; any other page leaves for the file
            // manager. Skip below behaves identically.
            if(viewPager.getCurrentItem()==0)
                viewPager.setCurrentItem(1, true);
            else
                startFileManagerActivity();
        });

        findViewById(R.id.btnSkip).setOnClickListener(v -> {
            if(viewPager.getCurrentItem()==0)
                viewPager.setCurrentItem(1, true);
            else
                startFileManagerActivity();
        });
    }

    private void startFileManagerActivity() {
        Log.v("PermissionActivity", "with in FileManagerActivity");

        startActivity(new Intent(this, FileManagerActivity.class));
        // Finishing removes this screen, so back from the file manager does not return to
        // onboarding.
        finish();
    }

    /**
     * Required by BaseActivity; this screen sets up no toolbar, so it does nothing.
     */
    @Override
    void onHomeButtonPressed() {
    }

    public void denyPermission() {
        startFileManagerActivity();
    }

    /**
     * Asks for the runtime storage permissions under request code 143.
     */
    public void getPermissions() {
        requestStoragePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Moves on whatever the request code or grant results are.
        startFileManagerActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on return from a settings screen, so a granted permission skips
        // the rest of onboarding.
        if(checkStoragePermission()){
            startFileManagerActivity();
        }
    }
}
