/*
 * Describes the views and bound variables of the playlist_item layout and offers ways to inflate
 * that layout or attach to an already inflated view. The three view fields are set once in the
 * constructor. The four bindable variables are read through plain getters and written through
 * abstract setters that a subclass supplies. Every inflate and bind overload resolves the binding
 * through the R.layout.playlist_item id, using the default component from DataBindingUtil unless
 * one is passed in.
 */
package com.obroria.playerxtreme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.presentation.audio.PlaylistAdapter;

import org.videolan.medialibrary.media.MediaWrapper;

public abstract class PlaylistItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView audioItemSubtitle;

  @NonNull
  public final TextView audioItemTitle;

  @NonNull
  public final ImageView itemMore;

  @Bindable
  protected PlaylistAdapter.ViewHolder mHolder;

  @Bindable
  protected MediaWrapper mMedia;

  @Bindable
  protected String mSubTitle;

  @Bindable
  protected int mTitleColor;

  /**
   * The three views are final, so they are fixed here for the binding's lifetime; the object and
   * count arguments go unchanged to ViewDataBinding.
   */
  protected PlaylistItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView audioItemSubtitle, TextView audioItemTitle, ImageView itemMore) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioItemSubtitle = audioItemSubtitle;
    this.audioItemTitle = audioItemTitle;
    this.itemMore = itemMore;
  }

  public abstract void setHolder(@Nullable PlaylistAdapter.ViewHolder holder);

  @Nullable
  public PlaylistAdapter.ViewHolder getHolder() {
    return mHolder;
  }

  public abstract void setMedia(@Nullable MediaWrapper media);

  @Nullable
  public MediaWrapper getMedia() {
    return mMedia;
  }

  public abstract void setSubTitle(@Nullable String subTitle);

  @Nullable
  public String getSubTitle() {
    return mSubTitle;
  }

  public abstract void setTitleColor(int titleColor);

  public int getTitleColor() {
    return mTitleColor;
  }

  @NonNull
  public static PlaylistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.playlist_item, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static PlaylistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates playlist_item into root, attaching it only when attachToRoot is
    // true, and returns the binding for the new view.
    return ViewDataBinding.<PlaylistItemBinding>inflateInternal(inflater, R.layout.playlist_item, root, attachToRoot, component);
  }

  @NonNull
  public static PlaylistItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.playlist_item, null, false, component)
   */
  @NonNull
  @Deprecated
  public static PlaylistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and no attaching, the returned binding's root view has no parent until the
    // caller adds it somewhere.
    return ViewDataBinding.<PlaylistItemBinding>inflateInternal(inflater, R.layout.playlist_item, null, false, component);
  }

  public static PlaylistItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static PlaylistItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The binding is looked up by the playlist_item layout id, so the cast holds only for a view
    // inflated from that layout.
    return (PlaylistItemBinding)bind(component, view, R.layout.playlist_item);
  }
}
