/*
 * Feeds a RecyclerView grid that mixes folders and media files from one list, picking a folder row
 * or a media tile for each position by the item's runtime type. onCreateViewHolder inflates the
 * layout for the type that getItemViewType reports, and for media tiles it sets a fixed pixel size
 * from screen width, orientation and device class; onBindViewHolder then hands the item to its
 * holder's setContent. Holders send taps to onRecyclerItemClick, which forwards them to the
 * OnItemTap given to setOnItemTap. Long presses and the options icon open the shared
 * ItemPopupMenu, whose position-based actions this adapter implements. The context, item list and
 * tap listener are shared by all holders, and setMediaLayoutId must be called before the first
 * media tile is created.
 */
package com.obroria.playerxtreme.presentation.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.CodeUtils;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.util.LayoutUtils;
import com.obroria.playerxtreme.presentation.activities.BaseActivity;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.fragments.AudioFragment;
import com.obroria.playerxtreme.presentation.fragments.VideoFragment;
import com.obroria.playerxtreme.presentation.interfaces.OnDataSetChanged;
import com.obroria.playerxtreme.presentation.interfaces.OnItemTap;
import com.obroria.playerxtreme.presentation.interfaces.OnRecyclerItemClickListener;
import com.obroria.playerxtreme.presentation.views.ItemPopupMenu;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.List;

public class GridItemListAdapter extends BaseAdapter implements
		OnRecyclerItemClickListener, OnDataSetChanged {
	private LayoutInflater layoutInflater = null;
	/**
	 * Matches the two values that getItemViewType returns: 0 for folders and 1 for media files.
	 */
	private static final int VIEW_TYPE_COUNT = 2;
	private Transformation transformation = null;
	/**
	 * -1 means no custom layout has been set, so getMediaLayoutId falls back to the library grid
	 * item.
	 */
	private int mediaLayoutId = -1;
	private RecyclerView.LayoutManager layoutManager;

	public GridItemListAdapter(Context context, List<MediaFile> list) {
		this.context = context;
		// The raw cast lets the MediaFile list sit in the shared item list, which can also hold
		// Folder items; every later access checks each element's type with instanceof.
		this.itemList = (List) list;
		// The inflater is fetched once and reused for every view holder created.
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		transformation = new RoundedTransformationBuilder().borderColor(Color.BLACK)
				.borderWidthDp(0).cornerRadiusDp(0).oval(false).build();
	}

	public OnItemTap getOnItemTap() {
		return onItemTap;
	}

	public void setOnItemTap(OnItemTap onItemTap) {
		this.onItemTap = onItemTap;
	}

	@Override
	public void DataSetChanged() {
		sortList();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = null;
		RecyclerView.ViewHolder holder = null;
		// Type 0 comes from getItemViewType for a Folder, or for a position past the end of the
		// list.
		if (viewType == 0) {
			convertView = layoutInflater.inflate(R.layout.layout_folder_item, parent, false);
			holder = new FolderItemViewHolder(convertView);

		} else {
			// The media layout is inflated first, and resizeItem then replaces its layout params
			// with a computed pixel size.
			convertView = layoutInflater.inflate(getMediaLayoutId(), parent, false);
			resizeItem(convertView);
			holder = new MediaItemViewHolder(convertView);
		}
		convertView.setBackgroundColor(Color.TRANSPARENT);
		return holder;
	}

	/**
	 * Channel grid tiles are 1.7 times as tall as they are wide, and all other media tiles are
	 * 1.65 times. The width is a percentage of the device width chosen by orientation and tablet
	 * or phone. For example, if getDeviceWidthInPercent gives 351.0 for 32.5 percent, the height
	 * is floor(596.7) = 596, so the tile becomes 351 by 596 pixels.
	 */
	private void resizeItem(View convertView) {
		if (getMediaLayoutId() == R.layout.layout_channel_media_grid_item) {
			float width, height;

			if (LayoutUtils.isLandScape(context)) {
				if (LayoutUtils.isTablet(context)) {
					width = LayoutUtils.getDeviceWidthInPercent(context, 19.02f);
					height = (float) Math.floor(width * 1.7f);
				} else {
					width = LayoutUtils.getDeviceWidthInPercent(context, 19.5f);
					height = (float) Math.floor(width * 1.7f);
				}
			} else {
				if (LayoutUtils.isTablet(context)) {
					width = LayoutUtils.getDeviceWidthInPercent(context, 32.8f);
					height = (float) Math.floor(width * 1.7f);
				} else {
					width = LayoutUtils.getDeviceWidthInPercent(context, 32.5f);
					height = (float) Math.floor(width * 1.7f);
				}
			}
			RecyclerView.LayoutManager manager = getLayoutManager();
			if (manager != null) {
				if (manager instanceof GridLayoutManager) {
					((GridLayoutManager) manager).getSpanCount();
				}
			}
			// The height is already floored, so rounding only changes the width.
			convertView.setLayoutParams(new FrameLayout.LayoutParams(Math.round(width),
					Math.round(height)));

		} else {
			// The same four cases are handled with the tablet check first. For a landscape tablet,
			// a width of 200.0 at 18 percent gives a height of floor(330.0) = 330.
			float width, height;
			if (LayoutUtils.isTablet(context)) {
				if (LayoutUtils.isLandScape(context)) {
					width = LayoutUtils.getDeviceWidthInPercent(context, 18);
					height = (float) Math.floor(width * 1.65f);
				} else {
					width = LayoutUtils.getDeviceWidthInPercent(context, 28);
					height = (float) Math.floor(width * 1.65f);
				}

			} else {
				if (LayoutUtils.isLandScape(context)) {
					width = LayoutUtils.getDeviceWidthInPercent(context, 19);
					height = (float) Math.floor(width * 1.65f);
				} else {
					width = LayoutUtils.getDeviceWidthInPercent(context, 31);
					height = (float) Math.floor(width * 1.65f);
				}
			}
			convertView.setLayoutParams(new FrameLayout.LayoutParams(Math.round(width),
					Math.round(height)));
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The holder class follows the view type worked out from the same position, so the cast
		// matches as long as the list does not change between the type lookup and binding.
		if (holder instanceof FolderItemViewHolder)
			((FolderItemViewHolder) holder).setContent((Folder) itemList.get(position), position);
		else
			((MediaItemViewHolder) holder).setContent((MediaFile) itemList.get(position), position);
	}

	@Override
	public int getItemViewType(int position) {
		// A position past the end maps to the folder type instead of causing an exception inside
		// itemList.get.
		if (position >= itemList.size()) {
			return 0;
		}
		if (itemList.get(position) instanceof Folder) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getItemCount() {
		// A null list is shown as an empty grid instead of throwing.
		return itemList != null ? itemList.size() : 0;
	}

	/**
	 * The instanceof test on FileManagerActivity runs first, so the BaseActivity casts happen only
	 * for that activity. The result is true only when its current fragment is an AudioFragment or
	 * a VideoFragment.
	 */
	private boolean isInstanceOfMediaFragment() {
		return context instanceof FileManagerActivity
				&& (((BaseActivity) context).getAbstractFragment() instanceof AudioFragment
				|| ((BaseActivity) context).getAbstractFragment() instanceof VideoFragment);
	}

	class FolderItemViewHolder extends RecyclerView.ViewHolder {
		private TextView tvFolderTitle = null;
		private TextView tvMediaCount = null;
		private RelativeLayout rltMain = null;
		private RelativeLayout rltFolder = null;
		private int position = -1;
		private View root;

		public FolderItemViewHolder(View root) {
			super(root);
			this.root = root;
			tvFolderTitle = root.findViewById(R.id.tv_folder_title);
			tvMediaCount = root.findViewById(R.id.tv_media_count);
			rltMain = root.findViewById(R.id.rlt_item_main);
			rltFolder = root.findViewById(R.id.rlt_folder);
		}

		public void setContent(Folder folder, final int position) {
			this.position = position;
			int totalFiles = folder.getMediaFilesCount();
			// The video count is the total minus the audio files, and abs keeps it non-negative if
			// the two counts disagree. With 10 files and 3 audio files the label reads "7 videos-3
			// audio files"; with 0 audio files it is just "7 videos".
			int videoFiles = Math.abs(totalFiles - folder.getAudioFilesCount());

			String videos = videoFiles + " videos";
			String audios = folder.getAudioFilesCount() + " audio files";
			String mediaCount = videos;

			if (folder.getAudioFilesCount() > 0) {
				mediaCount += "-" + audios;
			}
			tvFolderTitle.setText(folder.getTitle());
			tvMediaCount.setText(mediaCount);

			// Odd and even positions get different backgrounds, so rows alternate.
			if (position % 2 == 1) {
				rltMain.setBackgroundResource(R.drawable.item_list_color_bg);
			} else {
				rltMain.setBackgroundResource(R.drawable.item_list_dim_bg);
			}

			// The listener captures the position from this bind, so rebinding a recycled view
			// replaces it.
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRecyclerItemClick(position);
				}
			});
		}
	}

	private class MediaItemViewHolder extends RecyclerView.ViewHolder {
		private TextView tvMediaTitle = null;
		private TextView tvMediaDetails = null;
		private TextView tvMediaSize = null;
		private TextView tvMediaPath = null;
		private TextView tvMediaResolution = null;
		private ImageView ivMediaThumbnail = null;
		private ImageView ivMediaPlaceHolder = null;
		private ImageView ivOptions = null;
		private RelativeLayout rltThumbnail = null;
		private LinearLayout rltMain = null;
		private int position = -1;
		private View root = null;
		private ProgressBar progressBar = null;
		private ProgressBar pbLoading = null;

		public MediaItemViewHolder(View root) {
			super(root);
			this.root = root;
			tvMediaTitle = root.findViewById(R.id.tv_media_title);
			tvMediaDetails = root.findViewById(R.id.tv_media_details);
			tvMediaSize = root.findViewById(R.id.tv_media_size);
			tvMediaResolution = root.findViewById(R.id.tv_media_resolution);
			ivMediaThumbnail = root.findViewById(R.id.iv_media_thumbnail);
			ivOptions = root.findViewById(R.id.iv_options);
			tvMediaPath = root.findViewById(R.id.tv_media_path);
			ivMediaPlaceHolder = root.findViewById(R.id.iv_media_holder);
			rltThumbnail = root.findViewById(R.id.rlt_thumbnail);
			rltMain = root.findViewById(R.id.rlt_item_main);
			progressBar = root.findViewById(R.id.progressBar);
			pbLoading = root.findViewById(R.id.pb_image_loader);
		}

		public void setContent(final MediaFile mediaFile, final int position) {
			this.position = position;
			// The position is stored as the icon's tag because onRecyclerItemLongClick receives
			// only the view.
			ivOptions.setTag(Integer.valueOf(position));
			ivOptions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRecyclerItemLongClick(v);
				}
			});
			tvMediaTitle.setText(mediaFile.getTitle());
			tvMediaPath.setText(mediaFile.getParentDirectoryPath());
			// Tints the thumbnail loading spinner with the accent color.
			pbLoading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorAccent),
					PorterDuff.Mode.SRC_IN);
			// When media info is present, parseItem runs again only to fetch the missing OMDB info
			// while online. The size, resolution and detail texts are hidden, and the thumbnail is
			// loaded through setThumbnail.
			if (mediaFile.getMediaInfo() != null) {
				if (mediaFile.getOmdbInfo() == null && CodeUtils.isNetworkConnected(context)) {
					mediaFile.parseItem(GridItemListAdapter.this);
				}
				tvMediaSize.setVisibility(View.GONE);
				tvMediaResolution.setVisibility(View.GONE);
				tvMediaDetails.setVisibility(View.GONE);
				setThumbnail(pbLoading,mediaFile, ivMediaThumbnail, R.drawable.thumb_placeholder);
			} else {
				// Clears the image so a recycled tile does not show the previous item's thumbnail
				// while this item is parsed.
				ivMediaThumbnail.setImageDrawable(null);
				if (mediaFile.isNetworkMedia()) {
					// Network media get the adapter position as their id before they are parsed.
					mediaFile.setId(position);
				}
				mediaFile.parseItem(GridItemListAdapter.this);
				tvMediaDetails.setText("");
				tvMediaResolution.setText("");
			}

			ivMediaThumbnail.setVisibility(View.VISIBLE);

			// Type 3 is checked before isAudio, so it always gets the unknown-file icon.
			if (mediaFile.getType() == 3) {
				ivMediaPlaceHolder.setImageResource(R.drawable.ic_unknown_file);
			} else if (mediaFile.isAudio()) {
				ivMediaPlaceHolder.setImageResource(R.drawable.audio_icon);
			} else {
				ivMediaPlaceHolder.setImageResource(R.drawable.video_icon);
			}
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRecyclerItemClick(position);
				}
			});
			root.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The long press anchors the popup to the thumbnail and tags it with the
					// position, just as the options icon is tagged.
					ivMediaThumbnail.setTag(Integer.valueOf(position));
					onRecyclerItemLongClick(ivMediaThumbnail);
					return true;
				}
			});

			// The bar shows the resume point. With a total of 125.4 and a current time of 30.6,
			// the max becomes 125 and the progress 31. Otherwise the bar resets to 0 of 100 so
			// that a recycled view loses its old progress.
			if (mediaFile.getCurrentTime() > 0) {
				progressBar.setMax(Math.round(mediaFile.getTotalTime()));
				progressBar.setProgress(Math.round(mediaFile.getCurrentTime()));
			} else {
				progressBar.setMax(100);
				progressBar.setProgress(0);
			}
		}

	}

	@Override
	public void onRecyclerItemClick(int position) {
		// Stale or empty positions are ignored. onItemTap must be set before the first tap,
		// because it is used without a null check.
		if (!isValidItemIndex(position)) {
			return;
		}
		if (itemList.get(position) instanceof Folder)
			onItemTap.onFolderTap((Folder) itemList.get(position));
		else
			onItemTap.onMediaFileTap((MediaFile) itemList.get(position));
	}

	@Override
	public boolean isValidItemIndex(int position) {
		if (itemList == null) {
			return false;
		}

		return itemList.size() > position && itemList.get(position) != null;
	}

	@Override
	public void onRemoveFromLibrary(int position) {
	}

	@Override
	public void onRecyclerItemLongClick(View view) {
		Log.w("ItemListAdapter", "onRecyclerItemLongClick");
		// The popup is a shared instance, so it is set up again on every call. Play All follows
		// isPlayAllVisible, Add to Library is always shown, Remove is always hidden, and Open
		// Folder appears only inside the audio or video fragments.
		ItemPopupMenu itemPopupMenu = ItemPopupMenu.getInstance();
		itemPopupMenu.initializePopupMenu(context, R.menu.item_popup_menu, view, Gravity.CENTER_HORIZONTAL);
		itemPopupMenu.setPlayAllVisibility(isPlayAllVisible());
		itemPopupMenu.setAddToLibraryVisibility(true);
		Integer.parseInt(view.getTag().toString());
		if (!isInstanceOfMediaFragment()) {
			itemPopupMenu.setOpenFolderVisibility(false);
		} else {
			itemPopupMenu.setOpenFolderVisibility(true);
		}

		itemPopupMenu.setRemoveFromLibraryVisibility(false);

		itemPopupMenu.showPopupMenu();
		// Registers this adapter for the menu's actions, which arrive as positions in onPlay,
		// onOpenWith and onFolderOpen.
		itemPopupMenu.setOnItemPopupMenuAction(this);
	}

	@Override
	public void onOpenWith(int position) {
		// The item is cast to MediaFile, and its path becomes a file Uri with an audio or video
		// MIME wildcard chosen by isAudio, so the system can offer other players.
		if (itemList != null && itemList.get(position) != null) {
			MediaFile mediaFile = (MediaFile) itemList.get(position);
			File mediaFileObj = new File(mediaFile.getPath());
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);

			if (mediaFile.isAudio()) {
				intent.setDataAndType(Uri.fromFile(mediaFileObj), "audio/*");
			} else {
				intent.setDataAndType(Uri.fromFile(mediaFileObj), "video/*");
			}
			context.startActivity(intent);
		}
	}

	@Override
	public void onFolderOpen(int position) {
		// Folder opening only works when the adapter is hosted by FileManagerActivity, which
		// receives the item's path.
		if (context != null && context instanceof FileManagerActivity) {
			if (itemList != null && itemList.get(position) != null) {
				((FileManagerActivity) context).onFolderOpen(itemList.get(position).getPath());
			}
		}
	}

	@Override
	public void onPlay(int position) {
		// Playing from the menu behaves exactly like a tap on the item.
		onRecyclerItemClick(position);
	}

	/**
	 * Read by onCreateViewHolder and resizeItem, so a new value only affects view holders created
	 * after the change.
	 */
	public int getMediaLayoutId() {
		if (mediaLayoutId != -1) {
			return mediaLayoutId;
		}
		return R.layout.layout_library_media_grid_item;
	}

	public void setMediaLayoutId(int mediaLayoutId) {
		this.mediaLayoutId = mediaLayoutId;
	}

	@Override
	public void rootScanComplete() {

	}

	@Override
	public void folderScanComplete() {

	}

	public RecyclerView.LayoutManager getLayoutManager() {
		return layoutManager;
	}

	public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}
}
