/*
 * Shows a frameless dialog with a rounded white panel, a vertical list of device rows and a cancel
 * icon that dismisses it. The context captured in onAttach is used in onCreateView to build the
 * list's layout manager and adapter. The adapter inflates layout_cast_item for each row and binds
 * no data to it.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.DrawableCustomization;

/**
 * A dialog fragment to show available Chrome Cast Devices
 */
public class ChromeCastDialog extends DialogFragment implements View.OnClickListener {
    private RecyclerView rvDeviceList = null;
    private LinearLayout llChromeCastContainer = null;
    private DeviceListAdapter deviceListAdapter = null;
    /**
     * Captured in onAttach, which runs before onCreateView, so the layout manager and adapter can
     * use it there.
     */
    private Context context = null;
    private ImageView ivCancel = null;
    public ChromeCastDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is created, for STYLE_NO_FRAME
        // and DialogTheme to take effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_chrome_cast, container, false);
        llChromeCastContainer = view.findViewById(R.id.ll_chrome_cast_container);
        // The cast requires the container's background to be a GradientDrawable. Any other
        // drawable type throws a ClassCastException.
        GradientDrawable gradientDrawable = (GradientDrawable) llChromeCastContainer.getBackground();
        DrawableCustomization.getInstance().setBackgroundColor(gradientDrawable, Color.WHITE);
        // The background is made white with corners of radius 10.
        DrawableCustomization.getInstance().setRadius(gradientDrawable, 10.0f);

        rvDeviceList = view.findViewById(R.id.rv_devices);
        rvDeviceList.setLayoutManager(new LinearLayoutManager(context));
        rvDeviceList.setHasFixedSize(true);
        deviceListAdapter = new DeviceListAdapter(context);
        rvDeviceList.setAdapter(deviceListAdapter);
        ivCancel = view.findViewById(R.id.iv_cancel);
        ivCancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_cancel) {
            // Only the cancel icon is handled. Clicks from other views do nothing.
            getDialog().dismiss();
        }
    }

    private class DeviceListAdapter extends RecyclerView.Adapter {
        private Context context = null;
        private LayoutInflater layoutInflater = null;

        public DeviceListAdapter(Context context) {
            this.context = context;
            layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is inflated against the parent so it gets proper layout params. It is not
            // attached, because RecyclerView adds it itself.
            View view = layoutInflater.inflate(R.layout.layout_cast_item, parent, false);
            return new DeviceViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return 4;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public DeviceViewHolder(View itemView) {
            super(itemView);
        }

        public void setTag(int position) {
            itemView.setTag(position);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
