/*
 * Shows a full-screen list of the current media queue with the playing item highlighted, and
 * reports the user's choice through OnPlayListItemSelected. newInstance keeps the list and
 * callback in fields and puts the current index in the arguments. onCreate reads the index back,
 * onCreateView attaches an adapter over the list, and onResume scrolls to that index. Tapping a
 * row reports its position and dismisses the dialog, as does tapping the container; each dismissal
 * calls onPlayListClosed when a callback is set.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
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
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.presentation.interfaces.OnPlayListItemSelected;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

import org.videolan.medialibrary.media.MediaWrapper;

/**
 * <h1>This Class provides PlayList Dialog</h1>
 */
public class PlayListDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

private Context context = null;
private LinearLayout llPlayListContainer = null;
private ListView lvPlayList = null;
/**
 * Items may be MediaFile or MediaWrapper objects, and the adapter picks the matching setContent
 * overload by type.
 */
private List mediaList = null;

private OnPlayListItemSelected playListCallBack = null;
/**
 * Index of the row that is highlighted and scrolled to; it defaults to 0 when no arguments are
 * present.
 */
private int currentMediaIndex=0;

/**
 * The list and callback are held only in fields, while the index goes into the arguments Bundle,
 * so onCreate reads only the index back from the arguments.
 */
public static PlayListDialog newInstance(List mediaList, int currentMediaIndex,OnPlayListItemSelected playListCallBack) {
    PlayListDialog playList = new PlayListDialog();
    playList.mediaList = mediaList;
    playList.playListCallBack=playListCallBack;
    Bundle bundle=new Bundle();
    bundle.putInt("currentMediaIndex",currentMediaIndex);
    playList.setArguments(bundle);
    return playList;
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments()!=null){
        currentMediaIndex=getArguments().getInt("currentMediaIndex",0);
    }
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PlayListTheme);
}

@Override
public void onDismiss(DialogInterface dialog) {
    // Runs on every dismissal, including the one after a row is picked, so a selection produces
    // onPlayListItemSelected followed by onPlayListClosed.
    if (playListCallBack!=null){
        playListCallBack.onPlayListClosed();
    }
    super.onDismiss(dialog);
}

@Override
public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.layout_playlist, container, false);
    llPlayListContainer = view.findViewById(R.id.ll_playlist_container);
    lvPlayList = view.findViewById(R.id.lv_playlist);
    lvPlayList.setAdapter(new PlayListAdapter(context, R.layout.layout_playlist_item, mediaList));
    lvPlayList.setOnItemClickListener(this);
    llPlayListContainer.setOnClickListener(this);

    return view;
}

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)llPlayListContainer.getLayoutParams();
    // Moves the container down by the status bar height so that, under the no-frame style, the
    // list starts below the status bar.
    marginLayoutParams.setMargins(0,CodeUtils.getStatusBarHeight(context),0,0);

    llPlayListContainer.setLayoutParams(marginLayoutParams);
    llPlayListContainer.requestLayout();
}

@Override
public void onResume() {
    super.onResume();
    // Posted so the scroll runs after the list has been laid out. With currentMediaIndex 5, the
    // sixth row is brought into view.
    lvPlayList.post(()->{lvPlayList.smoothScrollToPosition(currentMediaIndex);});
}

@Override
public void onClick(View view) {
    if (view.getId() == R.id.ll_playlist_container) {
        getDialog().dismiss();
    }
}

@Override
public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    // The adapter position i is passed straight to the callback, so row i stands for element i of
    // the list given to newInstance.
    if (playListCallBack != null) {
Log.v("helloAbc","New Video Index is : "+i);
        playListCallBack.onPlayListItemSelected(i);
    }
    getDialog().dismiss();
}

/**
 * The row count comes from the list passed to the constructor, while getView reads items from the
 * outer mediaList. onCreateView passes the same list to both, so they stay in step.
 */
private class PlayListAdapter extends ArrayAdapter {

    private Context context = null;
    private List<MediaFile> mediaFiles = null;
    private LayoutInflater inflater = null;

    public PlayListAdapter(Context context, int textViewResourceId, List<MediaFile> mediaFiles) {
        super(context, textViewResourceId);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mediaFiles = mediaFiles;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty playlist instead of failing.
        return mediaFiles == null ? 0 : mediaFiles.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row and creates a new view holder; convertView is not reused.
        View listItem = inflater.inflate(R.layout.layout_playlist_item, null);
        PlayListItemViewHolder playListItemViewHolder = new PlayListItemViewHolder(listItem);

        // Any element that is not a MediaFile is cast to MediaWrapper, so an element of any other
        // type throws ClassCastException.
        if (mediaList.get(position) instanceof MediaFile) {
            playListItemViewHolder.setContent((MediaFile) mediaList.get(position));
        } else {
            playListItemViewHolder.setContent((MediaWrapper) mediaList.get(position));
        }

        playListItemViewHolder.setBackgroundColor(position);

        return listItem;
    }
}

/**
 * Binds one row's title, details, thumbnail and background, using the context the dialog was
 * attached to.
 */
private class PlayListItemViewHolder {

    private TextView tvTitle = null;
    private TextView tvDetails = null;
    private CircleImageView ivThumbnail = null;
    private View listItem = null;

    PlayListItemViewHolder(View listItem) {
        tvTitle = listItem.findViewById(R.id.tv_video_title);
        tvDetails = listItem.findViewById(R.id.tv_video_details);
        ivThumbnail = listItem.findViewById(R.id.iv_thumbnail);
        this.listItem = listItem;
    }

    public void setContent(MediaWrapper _media) {

        // Loads the artwork URL with Picasso, centre-cropped to the bitmap_width by bitmap_height
        // dimensions and only ever scaled down, with the audio icon shown while loading. With no
        // artwork URL, the audio icon is set directly.
        if (_media.getArtworkURL() != null && !_media.getArtworkURL().isEmpty()) {
            Picasso.with(context).
                    load(_media.getArtworkURL()).
                    placeholder(R.drawable.cell_icon_audio).
                    centerCrop().
                    resize(Math.round(context.getResources().getDimension(R.dimen.bitmap_width)),
                            Math.round(context.getResources().getDimension(R.dimen.bitmap_height))).onlyScaleDown().
                    into(ivThumbnail);

        } else {
            ivThumbnail.setImageResource(R.drawable.cell_icon_audio);
        }
        tvTitle.setText(CodeUtils.getTitleWithoutExtension(_media.getTitle()));
        // Unlike the MediaFile row, no size is added, so the details line holds just the extension
        // and a trailing space.
        tvDetails.setText(CodeUtils.getExtension(_media.getTitle()) + " ");

    }

    public void setContent(MediaFile _media) {

        // Thumbnail sources are tried in order: poster link, local thumbnail file, backdrop, then
        // artwork file path. The first one present is used, and the audio icon is the fallback.
        // Every Picasso load uses the same placeholder, crop and resize.
        if (_media.getOmdbInfo() != null && !_media.getOmdbInfo().getPosterLink().isEmpty()) {
            Picasso.with(context).
                    load(_media.getOmdbInfo().getPosterLink()).
                    placeholder(R.drawable.cell_icon_audio).
                    centerCrop().
                    resize(Math.round(context.getResources().getDimension(R.dimen.bitmap_width)),
                            Math.round(context.getResources().getDimension(R.dimen.bitmap_height))).onlyScaleDown().
                    into(ivThumbnail);

        } else if (_media.getMediaInfo()!=null && _media.getMediaInfo().getThumbnail()!=null) {
            Picasso.with(context).
                    load(new File(_media.getMediaInfo().getThumbnail())).
                    placeholder(R.drawable.cell_icon_audio).
                    centerCrop().
                    resize(Math.round(context.getResources().getDimension(R.dimen.bitmap_width)),
                            Math.round(context.getResources().getDimension(R.dimen.bitmap_height))).onlyScaleDown().
                    into(ivThumbnail);

        } else if (_media.getOmdbInfo() != null && !_media.getOmdbInfo().getBackdrop().isEmpty()){
            Picasso.with(context).
                    load(_media.getOmdbInfo().getBackdrop()).
                    placeholder(R.drawable.cell_icon_audio).
                    centerCrop().
                    resize(Math.round(context.getResources().getDimension(R.dimen.bitmap_width)),
                            Math.round(context.getResources().getDimension(R.dimen.bitmap_height))).onlyScaleDown().
                    into(ivThumbnail);
        } else if (_media.getArtWorkUrl() != null&&!_media.getArtWorkUrl().isEmpty()){
            Picasso.with(context).
                    load(new File(_media.getArtWorkUrl())).
                    placeholder(R.drawable.cell_icon_audio).
                    centerCrop().
                    resize(Math.round(context.getResources().getDimension(R.dimen.bitmap_width)),
                            Math.round(context.getResources().getDimension(R.dimen.bitmap_height))).onlyScaleDown().
                    into(ivThumbnail);
        }  else {
            ivThumbnail.setImageResource(R.drawable.cell_icon_audio);
        }
        tvTitle.setText(CodeUtils.getTitleWithoutExtension(_media.getTitle()));
        // The details line reads as the extension, a space, then the file size as MediaFile
        // returns it.
        tvDetails.setText(CodeUtils.getExtension(_media.getTitle()) + " " + _media.getSize());

    }

    public void setBackgroundColor(int position) {
        // Only the row whose position equals currentMediaIndex gets the selector colour. With
        // index 2, row 2 is highlighted and every other row gets the transparent black.
        if (currentMediaIndex==position) {
            listItem.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPlayListSelector));
        } else {
            listItem.setBackgroundColor(ContextCompat.getColor(context,R.color.blackTransparent));
        }
    }
}
}
