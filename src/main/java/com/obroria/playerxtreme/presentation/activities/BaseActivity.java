/*
 * Gives activities a toolbar whose home button shows a menu icon, plus an add button they can
 * show, hide and wire up. It passes back presses to a registered fragment and wraps the base
 * context with ViewPump. It also checks and requests storage and phone-state permissions, and
 * opens the system's all-files access settings. initToolbar must run after setContentView and
 * before the add-button and title helpers, because it assigns mActionBar and ivAdd. Subclasses in
 * this package must implement onHomeButtonPressed.
 */
package com.obroria.playerxtreme.presentation.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.CodeUtils;
import com.obroria.playerxtreme.presentation.fragments.AbstractFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public abstract class BaseActivity extends UpgradeActivity{
    protected Toolbar mToolBar = null;
    protected ActionBar mActionBar = null;
    protected boolean homeButtonVisibility = true;
    protected AbstractFragment abstractFragment = null;//Handling backpress event in fragments.
    private ImageView ivAdd = null;

    /**
     * Looks up R.id.toolbar, so the layout must already be set. mActionBar is assigned here, and
     * until then setActionBarTitle and displayHomeButton do nothing.
     */
    public void initToolbar() {
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        mActionBar = getSupportActionBar();
        // Runs after mActionBar is assigned; any earlier and its null check would skip it.
        displayHomeButton(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setHomeAsUpIndicator(R.drawable.menu_icon);

        // ivAdd is assigned only here, so setonAddButtonClickListener, showAddButton and
        // hideAddButton need initToolbar to have run first.
        ivAdd = findViewById(R.id.iv_add);
    }

    public void setonAddButtonClickListener(View.OnClickListener onClickListener){
        ivAdd.setOnClickListener(onClickListener);
    }


    public void showAddButton(){
        ivAdd.setVisibility(View.VISIBLE);
    }

    public void hideAddButton(){
        ivAdd.setVisibility(View.GONE);
    }

    public AbstractFragment getAbstractFragment() {
        return abstractFragment;
    }

    public void setAbstractFragment(AbstractFragment abstractFragment) {
        this.abstractFragment = abstractFragment;
    }

    public void setActionBarTitle(String title) {
        if(mActionBar!=null) {
            // The title is passed through CodeUtils.convertToTitleCase before it is shown.
            mActionBar.setTitle(CodeUtils.convertToTitleCase(title));
        }
    }

    public void displayHomeButton(boolean show){
        if(mActionBar!=null) {
            mActionBar.setDisplayHomeAsUpEnabled(show);
        }
    }
    /**
     * Package-private abstract hook, so only subclasses in this package can implement it.
     */
    abstract void onHomeButtonPressed();

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so with no registered fragment a back press is
        // consumed and the activity stays open.
        if(abstractFragment!=null){
            abstractFragment.onBackButtonPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context becomes the base, so views this activity inflates go through
        // ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * On Android 13 and later, all three media permissions must be granted. For example, video and
     * audio granted with images denied returns false. Earlier versions need only
     * READ_EXTERNAL_STORAGE.
     */
    public boolean isReadPermissionGranted() {
        boolean permissionGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int videoPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO);
            int audioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO);
            int imagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            // The empty branch leaves permissionGranted false; only the else sets it.
            if (videoPermission != PackageManager.PERMISSION_GRANTED || audioPermission != PackageManager.PERMISSION_GRANTED || imagePermission != PackageManager.PERMISSION_GRANTED) {
            } else {
                permissionGranted = true;
            }
        } else {
            int readPermission =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (readPermission != PackageManager.PERMISSION_GRANTED) {
            } else {
                permissionGranted = true;
            }
        }
        return permissionGranted;
    }
    boolean checkStoragePermission() {
        return isReadPermissionGranted();
    }

    boolean hasPhoneStatePermission() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if(permission == PackageManager.PERMISSION_GRANTED) { return true; }
        return false;
    }
    public void requestStoragePermission()
    {
        // Both branches use request code 143 (phone state uses 144), and the results arrive in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO,Manifest.permission.READ_MEDIA_IMAGES}, 143);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 143);
        }
    }

    void requestPhoneStatePermission()
    {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 144);
    }

    /**
     * Request code used for every settings screen opened below.
     */
    private int PERMISSION_REQUEST_CODE = 255;
    /**
     * On Android 11 and later, opens this app's own all-files access screen. If starting that
     * intent throws, it falls back to the general all-files access list. Older versions go to
     * goToAllFilesAccessBelow11.
     */
    public void requestPermission(){
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.R)
        {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                // Builds a package: URI for this app so the settings screen opens on its entry.
                intent.setData(Uri.parse(String.format("package:%s",getApplicationContext().getPackageName())));
                startActivityForResult(intent, PERMISSION_REQUEST_CODE);
            } catch (Exception e) {
                // Fall back to the general all-files access settings screen
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, PERMISSION_REQUEST_CODE);
            }
        }
        else{
            goToAllFilesAccessBelow11();
        }
    }

    /**
     * Only reached below Android 11, which has no all-files access screen; there the fallback
     * opens the app's own settings page, where storage access is granted.
     */
    private void goToAllFilesAccessBelow11() {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(Uri.parse(String.format("package:%s", getPackageName())));
            startActivityForResult(intent, PERMISSION_REQUEST_CODE);
        } catch (Exception e) {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.R) {
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse(String.format("package:%s", getPackageName())));
            }
            startActivityForResult(intent, PERMISSION_REQUEST_CODE);
        }
    }

}
