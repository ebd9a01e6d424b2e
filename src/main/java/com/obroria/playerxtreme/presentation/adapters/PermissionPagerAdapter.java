/*
 * Supplies the two pages of a ViewPager2 permission flow, each page made as a new fragment.
 */
package com.obroria.playerxtreme.presentation.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.obroria.playerxtreme.presentation.fragments.PermissionFragment;
import com.obroria.playerxtreme.presentation.fragments.PermissionNotAllowFragment;

public class PermissionPagerAdapter extends FragmentStateAdapter {

    public PermissionPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Position 0 is the permission request page; position 1, the only other index getItemCount
        // allows, is the page for a permission that was not granted.
        if (position == 0) {
            return new PermissionFragment();
        }
        else
            return new PermissionNotAllowFragment();
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
