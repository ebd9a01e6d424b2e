package com.obroria.playerxtreme.presentation.fragments.network;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.util.AndroidDevices;
import com.obroria.playerxtreme.presentation.activities.BaseActivity;

/**
 * "Via USB": tells how to copy videos from a computer over a USB cable, and into which folder.
 * Added over the main screen, so the add button comes back when it closes.
 */
public class USBTransferFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_usb_transfer_fragment, container, false);
        TextView tvInstructions = view.findViewById(R.id.tv_usb_instructions);
        // The public directory path fills the placeholder in network_usb_text.
        tvInstructions.setText(getString(R.string.network_usb_text, AndroidDevices.EXTERNAL_PUBLIC_DIRECTORY));
        ((BaseActivity) getActivity()).setActionBarTitle(getString(R.string.network_usb_title));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The instanceof check also covers a null activity during teardown. The main screen's
        // title and add button are restored.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setActionBarTitle("Network");
            ((BaseActivity) getActivity()).showAddButton();
        }
    }
}
