package androidx.savedstate.ktx;

/**
 * @hide
 */
public final class R {
  private R() {}

  public static final class id {
    /**
     * A tag used in the view hierarchy to set the ViewTreeSavedStateRegistryOwner.
     */
    public static final int view_tree_saved_state_registry_owner = 0x7f0a041a;

    private id() {}
  }
}
