package androidx.lifecycle.viewmodel.ktx;

/**
 * @hide
 */
public final class R {
  private R() {}

  public static final class id {
    /**
     * A tag used in the view hierarchy to set the ViewTreeViewModelStoreOwner.
     */
    public static final int view_tree_view_model_store_owner = 0x7f0a041b;

    private id() {}
  }
}
