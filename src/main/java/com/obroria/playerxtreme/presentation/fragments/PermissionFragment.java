/*
 * Shows three image options (all permissions, images and video, no permission) that act as a
 * single-choice selector. Tapping one gives it the selected background and the other two the
 * unselected one. The code here neither stores nor returns the choice.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.obroria.playerxtreme.R;

public class PermissionFragment extends AbstractFragment implements View.OnClickListener {

    View view;
    ImageView ivImageVideo, ivAllPermission, ivNoPermission;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_permission, container, false);
        return view;
    }

    @Override
    public void refreshOnSort() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run before setClickListeners, which uses the views that init finds.
        init(view);
        setClickListeners();
    }

    private void setClickListeners() {
        ivAllPermission.setOnClickListener(this);
        ivImageVideo.setOnClickListener(this);
        ivNoPermission.setOnClickListener(this);
    }

    private void init(View view) {
        ivAllPermission = view.findViewById(R.id.ivAllPermission);
        ivImageVideo = view.findViewById(R.id.ivImageVideo);
        ivNoPermission = view.findViewById(R.id.ivNoPermission);
    }

    @Override
    public void onClick(View view) {
        // Each case sets all three backgrounds, so exactly one option looks selected after any tap
        // on them.
        switch (view.getId()) {
            case R.id.ivAllPermission:
                markSelected(ivAllPermission);
                markUnselected(ivImageVideo);
                markUnselected(ivNoPermission);
                break;
            case R.id.ivImageVideo:
                markSelected(ivImageVideo);
                markUnselected(ivAllPermission);
                markUnselected(ivNoPermission);
                break;
            case R.id.ivNoPermission:
                markSelected(ivNoPermission);
                markUnselected(ivImageVideo);
                markUnselected(ivAllPermission);
                break;
        }
    }

    void markSelected(ImageView view) {
        // requireContext throws when the fragment is not attached, so this works only while the
        // fragment is attached.
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.selected_permission));
    }

    void markUnselected(ImageView view) {
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.un_selected_permission));
    }
}
