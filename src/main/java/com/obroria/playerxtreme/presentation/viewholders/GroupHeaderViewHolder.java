/*
 * Holds one section header row in a RecyclerView; setContent writes the given title into the
 * header text view found in the constructor.
 */
package com.obroria.playerxtreme.presentation.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.R;

public class GroupHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView tvTitle;

    public GroupHeaderViewHolder(View itemView) {
        super(itemView);

        tvTitle = itemView.findViewById(R.id.tv_header_title);

    }


    public void setContent(String title)
    {
        tvTitle.setText(title);
    }

}
