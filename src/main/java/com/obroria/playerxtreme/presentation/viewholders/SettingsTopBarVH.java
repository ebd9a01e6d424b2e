/*
 * Drives a settings header bar. The constructor finds the title and back icon; init sets the
 * title, shows the back icon and stores the owning fragment, and a back tap pops that fragment's
 * child back stack. init must run before any tap, because parentFragment starts null.
 */
package com.obroria.playerxtreme.presentation.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.presentation.fragments.AbstractFragment;

public class SettingsTopBarVH implements View.OnClickListener {

    private TextView tvHeaderText = null;
    private ImageView ivBack = null;
    private Fragment parentFragment = null;


    public SettingsTopBarVH(View v)
    {
        tvHeaderText = v.findViewById(R.id.tv_settings_header);
        ivBack = v.findViewById(R.id.iv_back);
    }


    public void init(String headerText, Fragment fragment)
    {
        tvHeaderText.setText(headerText);
        ivBack.setVisibility(View.VISIBLE);
        parentFragment = fragment;
        ivBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the back icon is handled; other ids fall through.
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Pops the child back stack, reports the fragment as shown again, then calls showContent,
     * which needs the fragment to be an AbstractFragment. An IllegalStateException from these
     * steps is printed and ignored.
     */
    public void onBackPressed(){

        try {
            parentFragment.getChildFragmentManager().popBackStack();
            parentFragment.onHiddenChanged(false);
            ((AbstractFragment) parentFragment).showContent();
        }catch (IllegalStateException ex){
            ex.printStackTrace();
        }

    }
}
