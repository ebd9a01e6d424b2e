/*
 * Lists saved stream addresses in a RecyclerView. Tapping an address opens it as a stream. The
 * delete button removes the row at once and shows a snackbar with an undo option. One snackbar
 * callback deletes the address from MediaDatabase and the other puts it back in the list. The
 * dataset is held by reference and replaced wholesale through setList.
 */
package com.obroria.playerxtreme.presentation.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.util.MediaUtils;
import com.obroria.playerxtreme.model.util.UiTools;
import com.obroria.playerxtreme.presentation.vlc.MediaDatabase;

import java.util.ArrayList;

public class StreamHistoryAdapter extends RecyclerView.Adapter<StreamHistoryAdapter.ViewHolder> {
    private ArrayList<String> mDataset;

    public StreamHistoryAdapter(ArrayList<String> myDataset) {
        mDataset = myDataset;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView uriTv;
        public ImageView deleteButton;
        public ViewHolder(View v) {
            super(v);
            uriTv = v.findViewById(R.id.mrl_item_uri);
            deleteButton = v.findViewById(R.id.mrl_item_delete);
        }
    }

    @Override
    public StreamHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stream_history_item, parent, false);
        return new ViewHolder(v);
    }

    public void setList(ArrayList<String> myDataset) {
        mDataset = myDataset;
        notifyDataSetChanged();
    }

    public String getItem(int position) {
        // Returns null for an index outside the current list, including the -1 that
        // getAdapterPosition gives for a holder that is no longer bound.
        if (position < getItemCount() && position >= 0) {
            return mDataset.get(position);
        } else return null;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.uriTv.setText(mDataset.get(position));
        // The listener reads the holder's current adapter position when clicked instead of
        // capturing position, so it stays right after rows above it are removed or re-added.
        holder.uriTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiTools.setKeyboardVisibility(holder.itemView, false);
                // open the stream
                MediaUtils.openStream(view.getContext(), getItem(holder.getAdapterPosition()));
            }
        });

        // Provide undo option in a snacker
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiTools.setKeyboardVisibility(holder.itemView, false);
                // delete item from adapter and show a snacker with undo option. When the snacker closes,
                // delete the item from database
                final int currentPosition = holder.getAdapterPosition();
                // Skips the click when the holder has no adapter position (-1), for example while
                // a removal animation is running.
                if (currentPosition > -1) {
                    final String mrl = getItem(currentPosition);
                    if (mrl == null)
                        return;
                    // Only the in-memory list changes here; the database entry stays until the
                    // first snackbar callback runs.
                    mDataset.remove(currentPosition);
                    notifyItemRemoved(currentPosition);
                    UiTools.snackerWithCancel(holder.itemView, holder.itemView.getContext().getString(R.string.file_deleted), new Runnable() {
                        @Override
                        public void run() {
                            MediaDatabase.getInstance().deleteMrlUri(mrl);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // Undo puts the address back at the index it was removed from. If the
                            // list has shrunk below that index in the meantime, ArrayList.add
                            // throws.
                            mDataset.add(currentPosition, mrl);
                            notifyItemInserted(currentPosition);
                        }
                    });
                }
            }
        });
    }

    // Return the size of the dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

}
