/*
 * Shows a frameless, full-screen list of OmdbInfo entries and reports the tapped row back through
 * OnMetadateListItemSelected. Each row has a thumbnail, a title, and a line with the extension and
 * year. newInstance puts the list and callback straight into fields, and onCreateView builds the
 * adapter over that list. onViewCreated moves the list below the status bar, and onResume scrolls
 * to CURRENT_MEDIA_INDEX. A row tap calls onItemSelected and then dismisses, and every dismissal
 * ends in onListClosed, so a selection produces both callbacks in that order.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.CodeUtils;
import com.obroria.playerxtreme.model.bo.OmdbInfo;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MetaDataListDialog extends DialogFragment implements View.OnClickListener ,AdapterView.OnItemClickListener{
    private Context context=null;
    private LinearLayout llPlayListContainer =null;
    private ListView lvPlayList =null;
    private List<OmdbInfo> mediaList =null;
    /**
     * Index of the row that is highlighted and scrolled to. It starts at 0 and nothing in this
     * class changes it, so the first row is the one marked.
     */
    private int CURRENT_MEDIA_INDEX=0;

    private OnMetadateListItemSelected listCallBack=null;

    public MetaDataListDialog()
    {

    }

    /**
     * The list and callback live only in fields, not in the empty arguments Bundle. An instance
     * the system recreates through the no-argument constructor therefore has both null; getCount
     * then reports zero rows, and both callback calls are null-checked.
     */
    public static MetaDataListDialog newInstance(List<OmdbInfo> mediaList, OnMetadateListItemSelected listCallBack)
    {
        MetaDataListDialog mediaListDialog=new MetaDataListDialog();
        mediaListDialog.mediaList =mediaList;
        mediaListDialog.listCallBack =listCallBack;
        mediaListDialog.setArguments(new Bundle());
        return mediaListDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the dialog's own frame and title, so the inflated layout supplies
        // everything visible.
        setStyle(STYLE_NO_FRAME, getTheme());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal: a row tap, a tap on the container, or a system cancel.
        if(listCallBack !=null)
            listCallBack.onListClosed();
        super.onDismiss(dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter, Picasso and resource lookups. onAttach runs before onCreateView,
        // so those uses see a non-null value.
        this.context=context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.layout_metdetalist, container, false);
        llPlayListContainer =view.findViewById(R.id.ll_playlist_container);
        lvPlayList =view.findViewById(R.id.lv_playlist);
        // The adapter gets the same list the dialog holds, so rows map one to one onto mediaList
        // positions.
        lvPlayList.setAdapter(new PlayListAdapter(context,R.layout.layout_playlist_item, mediaList));
        lvPlayList.setOnItemClickListener(this);
        // Taps that land on the container around the rows reach onClick and close the dialog.
        llPlayListContainer.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast needs the container's parent to supply margin-capable layout params. A top
        // margin equal to the status bar height keeps the list from sitting under the status bar.
        ViewGroup.MarginLayoutParams lp= (ViewGroup.MarginLayoutParams) (llPlayListContainer).getLayoutParams();
        lp.setMargins(0, CodeUtils.getStatusBarHeight(context),0,0);
        llPlayListContainer.setLayoutParams(lp);
        llPlayListContainer.requestLayout();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting delays the scroll until the list has been laid out; scrolling before layout has
        // no rows to move to.
        lvPlayList.post(new Runnable() {
            @Override
            public void run() {
                lvPlayList.smoothScrollToPosition(CURRENT_MEDIA_INDEX);
            }
        });

    }

    @Override
    public void onClick(View view) {
        int rId=view.getId();

        if(rId == R.id.ll_playlist_container)
        {
            getDialog().dismiss();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(listCallBack !=null)
            listCallBack.onItemSelected(position);
        // Dismissing triggers onDismiss, so onListClosed always follows onItemSelected.
        getDialog().dismiss();

    }

    private class PlayListAdapter extends ArrayAdapter
    {
        private Context context=null;
        private LayoutInflater inflater=null;
        private List<OmdbInfo> infoList=null;

        public PlayListAdapter(Context context, int resource,List<OmdbInfo> infoList) {
            // Calling super without the list leaves ArrayAdapter's own storage empty, so getCount
            // is overridden to count infoList instead.
            super(context,resource);
            this.context=context;
            this.inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.infoList=infoList;
        }

        @Override
        public int getCount() {
            return infoList==null? 0 : infoList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and builds a new holder; convertView is not used.
            View view=inflater.inflate(R.layout.layout_playlist_item, null);
            PlayListItemViewHolder holder=new PlayListItemViewHolder(view);
            // The item is read from the dialog's mediaList, not this adapter's infoList; both
            // refer to the list passed to newInstance, so count and lookup stay in step only while
            // that holds.
            holder.setContent(mediaList.get(position));
            holder.setBackgroundColor(position);
            return view;
        }
    }

    private class PlayListItemViewHolder
    {
        private TextView tvTitle =null;
        private TextView tvDetails =null;
        private CircleImageView ivThumbnail =null;
        private View listItem =null;

        PlayListItemViewHolder(View listItem) {
            this.tvTitle =listItem.findViewById(R.id.tv_video_title);
            this.tvDetails =listItem.findViewById(R.id.tv_video_details);
            this.ivThumbnail =listItem.findViewById(R.id.iv_thumbnail);
            this.listItem =listItem;
        }

        /**
         * The thumbnail source is picked in order: the poster link if non-empty, else the backdrop
         * if non-empty, else the default audio icon. A null entry gets the icon and leaves both
         * text views unchanged.
         */
        public void setContent(OmdbInfo infoBO){
            if(infoBO !=null && !infoBO.getPosterLink().isEmpty())
            {
                // Loads into a box sized from the bitmap_width and bitmap_height dimensions,
                // rounded to whole pixels. centerCrop fills the box, onlyScaleDown leaves smaller
                // images at their own size, and the audio icon shows until loading finishes.
                Picasso.with(context)
                        .load(infoBO.getPosterLink())
                        .placeholder(R.drawable.cell_icon_audio)
                        .centerCrop()
                        .resize(Math.round(context.getResources().getDimension(R.dimen.bitmap_width)), Math.round((context.getResources().getDimension(R.dimen.bitmap_height))))
                        .onlyScaleDown()
                        .into(ivThumbnail);
            }
            else if(infoBO !=null && !infoBO.getBackdrop().isEmpty())
            {
                Picasso.with(context)
                        .load(infoBO.getBackdrop())
                        .placeholder(R.drawable.cell_icon_audio)
                        .centerCrop()
                        .resize(Math.round(context.getResources().getDimension(R.dimen.bitmap_width)), Math.round((context.getResources().getDimension(R.dimen.bitmap_height))))
                        .onlyScaleDown()
                        .into(ivThumbnail);
            }
            else {
                ivThumbnail.setImageResource(R.drawable.cell_icon_audio);
            }

            if (infoBO!=null){

                tvTitle.setText(CodeUtils.getTitleWithoutExtension(infoBO.getTitle()));
                // The details line is the title's extension, a space, then the year; the title
                // line above drops the extension.
                tvDetails.setText(CodeUtils.getExtension(infoBO.getTitle())+" "+infoBO.getYear());
            }


        }

        public void setBackgroundColor(int mediaIndex) {
            // Only the row whose position equals CURRENT_MEDIA_INDEX gets the selector colour;
            // every other row gets blackTransparent.
            if(CURRENT_MEDIA_INDEX == mediaIndex)
                listItem.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPlayListSelector));
            else
                listItem.setBackgroundColor(ContextCompat.getColor(context, R.color.blackTransparent));
        }
    }

    public interface OnMetadateListItemSelected
    {
        /**
         * Receives the tapped row's position in the list given to newInstance.
         */
        public void onItemSelected(int itemPosition);
        /**
         * Called once per dismissal, after onItemSelected when a row was tapped.
         */
        public void onListClosed();
    }
}
