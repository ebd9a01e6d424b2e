package androidx.lifecycle.ktx;

/**
 * @hide
 */
public final class R {
  private R() {}

  public static final class id {
    /**
     * A tag used in the view hierarchy to set the ViewTreeLifecycleOwner.
     */
    public static final int view_tree_lifecycle_owner = 0x7f0a0419;

    private id() {}
  }
}
