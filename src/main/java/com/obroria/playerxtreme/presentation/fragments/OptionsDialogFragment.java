/*
 * Shows a frameless dialog listing either sort keys or display fields, chosen by a flag passed in
 * the fragment arguments. In sort mode, a SortByAdapter reports a pick through onSortItemSelected,
 * and the dialog closes on that pick. In fields mode, an OptionsAdapter lists the fields and the
 * bottom bar is shown. OK and Cancel both only dismiss the dialog.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.DrawableCustomization;
import com.obroria.playerxtreme.presentation.adapters.OptionsAdapter;
import com.obroria.playerxtreme.presentation.adapters.SortByAdapter;

public class OptionsDialogFragment extends DialogFragment implements View.OnClickListener, SortByAdapter.SortItemSelected {

    /**
     * Sort keys shown in sort mode, in display order.
     */
    private static final String[] sortOptions = {"Title", "Status",
            "Played time", "Resolution", "Length", "Frame rate", "Location", "Size", "Date", "Type"};
    /**
     * Field names shown in fields mode, in display order.
     */
    private static final String[] fieldOptions = {"Thumbnail", "Length",
            "Folder extension", "Played time", "Resolution", "Frame rate", "Location", "Size", "Date"};
    private Context context = null;
    private LinearLayout llSortByContainer = null;
    private LinearLayout llFieldsBottom = null;
    private OptionsAdapter optionsAdapter = null;
    private ListView lvSort = null;
    private TextView tvCancel = null;
    private TextView tvOk = null;
    private boolean showSortOptions = false;
    private TextView tvOptionsHeader = null;

    /**
     * The flag travels in the argument bundle, so it is restored with the fragment; onCreate reads
     * it back under the same key, "showSortOptions".
     */
    public static OptionsDialogFragment getInstance(boolean isSort) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showSortOptions", isSort);
        OptionsDialogFragment optionsDialogFragment = new OptionsDialogFragment();
        optionsDialogFragment.setArguments(bundle);
        return optionsDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        // The arguments are set only by getInstance, so instances must be created through it for
        // this read to find a bundle.
        showSortOptions = getArguments().getBoolean("showSortOptions");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_options_dialog, container, false);
        llFieldsBottom = rootView.findViewById(R.id.ll_fields_bottom);
        // The bottom bar is shown only in fields mode.
        llFieldsBottom.setVisibility(showSortOptions ? View.GONE : View.VISIBLE);
        llSortByContainer = rootView.findViewById(R.id.ll_sort);
        // The cast needs the ll_sort background in the layout to be a GradientDrawable; it is then
        // recoloured white and given a corner radius of 10.
        GradientDrawable sortByContainerBackground = (GradientDrawable) llSortByContainer.getBackground();
        DrawableCustomization.getInstance().setBackgroundColor(sortByContainerBackground, Color.WHITE);
        DrawableCustomization.getInstance().setRadius(sortByContainerBackground, 10);
        tvOptionsHeader = rootView.findViewById(R.id.tv_opions_header);
        tvOptionsHeader.setText(getHeaderText());
        tvCancel = rootView.findViewById(R.id.tv_cancel);
        tvOk = rootView.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        if (showSortOptions) {
            // SortByAdapter receives this fragment as its SortItemSelected callback, which closes
            // the dialog on a pick.
            optionsAdapter = new SortByAdapter(context, R.layout.layout_sort_item, sortOptions, this);
        } else {
            optionsAdapter = new OptionsAdapter(context, R.layout.layout_field_item, fieldOptions);
        }
        lvSort = rootView.findViewById(R.id.lv_sort_by);
        lvSort.setAdapter(optionsAdapter);
        // The adapter also handles the list's item clicks.
        lvSort.setOnItemClickListener(optionsAdapter);
        return rootView;
    }

    private String getHeaderText() {
        if (showSortOptions) {
            return "Sort by";
        }
        return "Fields";
    }

    @Override
    public void onSortItemSelected() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog with no other action here.
        switch (v.getId()) {
            case R.id.tv_cancel :{
                dismiss();
            }
            break;
            case R.id.tv_ok : {
                dismiss();
            }
            break;
        }
    }
}
