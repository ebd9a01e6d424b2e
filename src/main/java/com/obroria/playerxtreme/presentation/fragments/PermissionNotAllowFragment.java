/*
 * Shows the screen for a missing permission: an alert icon, a two-part explanation with its second
 * part coloured, and a button that asks the hosting PermissionActivity to request permissions
 * again. onCreateView inflates and keeps the layout, and onViewCreated then binds the icon, the
 * detail text and the button.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.presentation.activities.PermissionActivity;

public class PermissionNotAllowFragment extends AbstractFragment {
    TextView tvDetail;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_permission_not_grant, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView ivAlert = view.findViewById(R.id.icAlert);
        tvDetail = view.findViewById(R.id.tvDetail);

        ivAlert.setImageDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.ic_alert_colored));

        view.findViewById(R.id.btnGrantPermission).setOnClickListener(view1 -> getPermissionActivity().getPermissions());

        tvDetail.setText(getPermissionDetail());



    }

    /**
     * Casts the host activity, so this fragment must be attached to a PermissionActivity;
     * otherwise the cast throws ClassCastException when the button is tapped.
     */
    PermissionActivity getPermissionActivity(){
        return (PermissionActivity) requireActivity();
    }

    @Override
    public void refreshOnSort() {

    }

    private Spannable getPermissionDetail(){
        String s1 = getString(R.string.permission_not_allow);
        String s2 = getString(R.string.permission_not_allow1);

        String s = s1 + s2;
        Spannable spanText = new SpannableString(s);
        // Only the second string is coloured. With a 10-character s1 and a 5-character s2, the
        // span runs from 10 to 15. EXCLUSIVE_INCLUSIVE means text appended at the end would also
        // take the colour.
        spanText.setSpan(
                new ForegroundColorSpan(Color.parseColor("#438EF7")), s1.length(), s.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return spanText;
    }
}
