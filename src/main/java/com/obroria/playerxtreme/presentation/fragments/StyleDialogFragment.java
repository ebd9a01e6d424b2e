/*
 * Shows a simple dialog whose OK and Cancel buttons both just dismiss it, stretched to the full
 * window width when it starts.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroria.playerxtreme.R;

public class StyleDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private TextView tvCancel = null;
    private TextView tvOk = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates whatever getLayoutId returns, so any layout supplied by an override must
        // contain tv_ok and tv_cancel views.
        View view = inflater.inflate(getLayoutId(), container, false);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvOk = view.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // OK stores nothing here; both ids lead to the same dismiss.
        if (id == R.id.tv_ok || id == R.id.tv_cancel) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, once the dialog window exists, so the width change takes effect.
        makeWindowFullWidth();
    }

    /** The dialog's layout: the player page's other dialogs take this one's form with a layout of their own. */
    protected int getLayoutId() {
        return R.layout.layout_style_dialog;
    }
}
