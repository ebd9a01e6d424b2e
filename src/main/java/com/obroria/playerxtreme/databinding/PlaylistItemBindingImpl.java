/*
 * Each setter stores its value, marks that variable's bit in mDirtyFlags and asks for a rebind;
 * executeBindings then takes and clears the flags under the same lock and updates only the views
 * whose bits were set. Several setter calls before a pass therefore merge into one update, and
 * invalidateAll marks every bit so that all views are refreshed.
 */
package com.obroria.playerxtreme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.obroria.playerxtreme.BR;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.presentation.audio.PlaylistAdapter;

import org.videolan.medialibrary.media.MediaWrapper;

/**
 * The binding of playlist_item, written by hand in the form the data-binding compiler gives (no
 * compiler runs here): the title is the media's title in titleColor, the second line subTitle, a
 * tap on the row calls holder.onClick and a tap on "more" holder.onMoreClick.
 */
public class PlaylistItemBindingImpl extends PlaylistItemBinding {

    /**
     * Each bindable variable owns one bit; DIRTY_ALL is their union, 1 | 2 | 4 | 8 = 0xf.
     */
    private static final long DIRTY_HOLDER = 0x1L;
    private static final long DIRTY_MEDIA = 0x2L;
    private static final long DIRTY_SUB_TITLE = 0x4L;
    private static final long DIRTY_TITLE_COLOR = 0x8L;
    private static final long DIRTY_ALL = 0xfL;

    /**
     * Starts fully dirty so the first pass fills every view; it is read and written only inside
     * synchronized (this).
     */
    private long mDirtyFlags = DIRTY_ALL;

    public PlaylistItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                (TextView) root.findViewById(R.id.audio_item_subtitle),
                (TextView) root.findViewById(R.id.audio_item_title),
                (ImageView) root.findViewById(R.id.item_more));
        setRootTag(root);
        // Marks everything dirty so the views show the variables' current values, even while all
        // of them are still unset.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = DIRTY_ALL;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // An id this layout does not bind gives false, and nothing is stored.
        if (BR.holder == variableId)
            setHolder((PlaylistAdapter.ViewHolder) variable);
        else if (BR.media == variableId)
            setMedia((MediaWrapper) variable);
        else if (BR.subTitle == variableId)
            setSubTitle((String) variable);
        else if (BR.titleColor == variableId)
            setTitleColor((Integer) variable);
        else
            return false;
        return true;
    }

    @Override
    public void setHolder(@Nullable PlaylistAdapter.ViewHolder holder) {
        // The value is stored before its bit is set, so the pass that sees the bit reads the new
        // value.
        this.mHolder = holder;
        synchronized (this) {
            mDirtyFlags |= DIRTY_HOLDER;
        }
        notifyPropertyChanged(BR.holder);
        requestRebind();
    }

    @Override
    public void setMedia(@Nullable MediaWrapper media) {
        this.mMedia = media;
        synchronized (this) {
            mDirtyFlags |= DIRTY_MEDIA;
        }
        notifyPropertyChanged(BR.media);
        requestRebind();
    }

    @Override
    public void setSubTitle(@Nullable String subTitle) {
        this.mSubTitle = subTitle;
        synchronized (this) {
            mDirtyFlags |= DIRTY_SUB_TITLE;
        }
        notifyPropertyChanged(BR.subTitle);
        requestRebind();
    }

    @Override
    public void setTitleColor(int titleColor) {
        this.mTitleColor = titleColor;
        synchronized (this) {
            mDirtyFlags |= DIRTY_TITLE_COLOR;
        }
        notifyPropertyChanged(BR.titleColor);
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields: the variables are plain values.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copying and clearing in one locked step means a setter that runs during the pass sets
        // its bit again and gets another pass; its change is not lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Copied into a final local so the listeners built below keep this pass's holder; a later
        // setHolder sets the bit again and new listeners are built.
        final PlaylistAdapter.ViewHolder holder = mHolder;
        // Only flagged views are touched: after a lone setSubTitle the flags are 0x4, so the title
        // text, its colour and both listeners stay as they were.
        if ((dirtyFlags & DIRTY_MEDIA) != 0)
            audioItemTitle.setText(mMedia != null ? mMedia.getTitle() : null);
        if ((dirtyFlags & DIRTY_TITLE_COLOR) != 0)
            audioItemTitle.setTextColor(mTitleColor);
        if ((dirtyFlags & DIRTY_SUB_TITLE) != 0)
            audioItemSubtitle.setText(mSubTitle);
        if ((dirtyFlags & DIRTY_HOLDER) != 0) {
            // A null holder removes both click listeners instead of leaving the previous row's
            // handlers attached.
            getRoot().setOnClickListener(holder == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.onClick(v);
                }
            });
            itemMore.setOnClickListener(holder == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.onMoreClick(v);
                }
            });
        }
    }
}
