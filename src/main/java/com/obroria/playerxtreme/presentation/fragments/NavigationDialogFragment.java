package com.obroria.playerxtreme.presentation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroria.playerxtreme.R;

/**
 * Navigation dialog of the player settings, in the form of StyleDialogFragment: OK and Cancel close it.
 */
public class NavigationDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private TextView tvCancel = null;
    private TextView tvOk = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_navigation_dialog, container, false);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvOk = view.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_ok || id == R.id.tv_cancel) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Widens the window in onStart, after the dialog window exists.
        getFullWidthWindow();
    }
}
