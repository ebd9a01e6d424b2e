package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    /**
     * <p>The base background color for the CardView. If it's not defined,
     *   {@code ?android:attr/colorBackground} is used.
     * <p class="note">This is an optional attribute and not setting it will likely lead to bugs
     *   on older platforms, so make sure you define it or call {@code setCardBackgroundColor}.
     * <p>This may be a reference to another resource, in the form
     *   "{@code @[+][<i>package</i>:]<i>type</i>/<i>name</i>}" or a theme attribute
     *   in the form "{@code ?[<i>package</i>:][<i>type</i>/]<i>name</i>}".
     */
    public static final int cardBackgroundColor = 0x7f040091;

    /**
     * Corner radius for the CardView.
     *
     * <p>This may be a reference to another resource, in the form
     *   "{@code @[+][<i>package</i>:]<i>type</i>/<i>name</i>}" or a theme attribute
     *   in the form "{@code ?[<i>package</i>:][<i>type</i>/]<i>name</i>}".
     * <p>This must be a dimension value, in the form "<code><i>integer</i><i>unit</i></code>" such as "<code>21px</code>".
     * Available units are: px (pixels), dp (density-independent pixels),
     * sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
     */
    public static final int cardCornerRadius = 0x7f040092;

    /**
     * Elevation for the CardView.
     *
     * <p>This may be a reference to another resource, in the form
     *   "{@code @[+][<i>package</i>:]<i>type</i>/<i>name</i>}" or a theme attribute
     *   in the form "{@code ?[<i>package</i>:][<i>type</i>/]<i>name</i>}".
     * <p>This must be a dimension value, in the form "<code><i>integer</i><i>unit</i></code>" such as "<code>21px</code>".
     * Available units are: px (pixels), dp (density-independent pixels),
     * sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
     */
    public static final int cardElevation = 0x7f040093;

    /**
     * Maximum Elevation for the CardView.
     *
     * <p>This may be a reference to another resource, in the form
     *   "{@code @[+][<i>package</i>:]<i>type</i>/<i>name</i>}" or a theme attribute
     *   in the form "{@code ?[<i>package</i>:][<i>type</i>/]<i>name</i>}".
     * <p>This must be a dimension value, in the form "<code><i>integer</i><i>unit</i></code>" such as "<code>21px</code>".
     * Available units are: px (pixels), dp (density-independent pixels),
     * sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
     */
    public static final int cardMaxElevation = 0x7f040095;

    /**
     * Whether CardView should add extra padding to content to avoid overlaps with the CardView corners
     * when elevation is larger than 0 and &lt;= 20.
     */
    public static final int cardPreventCornerOverlap = 0x7f040096;

    /**
     * Whether CardView should add inner padding on platforms &gt;= L, so that it matches with older
     * platforms.
     */
    public static final int cardUseCompatPadding = 0x7f040097;

    public static final int cardViewStyle = 0x7f040098;

    /**
     * Inner padding between the edds of the CardView and children of CardView.
     *
     * <p>This may be a reference to another resource, in the form
     *   "{@code @[+][<i>package</i>:]<i>type</i>/<i>name</i>}" or a theme attribute
     *   in the form "{@code ?[<i>package</i>:][<i>type</i>/]<i>name</i>}".
     * <p>This must be a dimension value, in the form "<code><i>integer</i><i>unit</i></code>" such as "<code>21px</code>".
     * Available units are: px (pixels), dp (density-independent pixels),
     * sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
     */
    public static final int contentPadding = 0x7f04012a;

    /**
     * Inner padding between the bottom edge of the CardView children.
     * If set, this value overrides contentPadding for the bottom padding only.
     *
     * <p>This may be a reference to another resource, in the form
     *   "{@code @[+][<i>package</i>:]<i>type</i>/<i>name</i>}" or a theme attribute
     *   in the form "{@code ?[<i>package</i>:][<i>type</i>/]<i>name</i>}".
     * <p>This must be a dimension value, in the form "<code><i>integer</i><i>unit</i></code>" such as "<code>21px</code>".
     * Available units are: px (pixels), dp (density-independent pixels),
     * sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
     */
    public static final int contentPaddingBottom = 0x7f04012b;

    /**
     * Inner padding between the left edge of the CardView children.
     * If set, this value overrides contentPadding for the left padding only.
     *
     * <p>This may be a reference to another resource, in the form
     *   "{@code @[+][<i>package</i>:]<i>type</i>/<i>name</i>}" or a theme attribute
     *   in the form "{@code ?[<i>package</i>:][<i>type</i>/]<i>name</i>}".
     * <p>This must be a dimension value, in the form "<code><i>integer</i><i>unit</i></code>" such as "<code>21px</code>".
     * Available units are: px (pixels), dp (density-independent pixels),
     * sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
     */
    public static final int contentPaddingLeft = 0x7f04012d;

    /**
     * Inner padding between the right edge of the CardView children.
     * If set, this value overrides contentPadding for the right padding only.
     *
     * <p>This may be a reference to another resource, in the form
     *   "{@code @[+][<i>package</i>:]<i>type</i>/<i>name</i>}" or a theme attribute
     *   in the form "{@code ?[<i>package</i>:][<i>type</i>/]<i>name</i>}".
     * <p>This must be a dimension value, in the form "<code><i>integer</i><i>unit</i></code>" such as "<code>21px</code>".
     * Available units are: px (pixels), dp (density-independent pixels),
     * sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
     */
    public static final int contentPaddingRight = 0x7f04012e;

    /**
     * Inner padding between the top edge of the CardView children.
     * If set, this value overrides contentPadding for the top padding only.
     *
     * <p>This may be a reference to another resource, in the form
     *   "{@code @[+][<i>package</i>:]<i>type</i>/<i>name</i>}" or a theme attribute
     *   in the form "{@code ?[<i>package</i>:][<i>type</i>/]<i>name</i>}".
     * <p>This must be a dimension value, in the form "<code><i>integer</i><i>unit</i></code>" such as "<code>21px</code>".
     * Available units are: px (pixels), dp (density-independent pixels),
     * sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
     */
    public static final int contentPaddingTop = 0x7f040130;

    private attr() {}
  }

  public static final class color {
    public static final int cardview_dark_background = 0x7f060032;

    public static final int cardview_light_background = 0x7f060033;

    public static final int cardview_shadow_end_color = 0x7f060034;

    public static final int cardview_shadow_start_color = 0x7f060035;

    private color() {}
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow = 0x7f07005b;

    public static final int cardview_default_elevation = 0x7f07005c;

    public static final int cardview_default_radius = 0x7f07005d;

    private dimen() {}
  }

  public static final class style {
    public static final int Base_CardView = 0x7f12000f;

    public static final int CardView = 0x7f120110;

    public static final int CardView_Dark = 0x7f120111;

    public static final int CardView_Light = 0x7f120112;

    private style() {}
  }

  public static final class styleable {
    /**
     * <p>
     * @attr description
     * @attr name android:minHeight
     */
    public static final int CardView_android_minHeight = 1;

    /**
     * <p>
     * @attr description
     * @attr name android:minWidth
     */
    public static final int CardView_android_minWidth = 0;

    /**
     * The base background color for the CardView. If it's not defined,
     *   {@code ?android:attr/colorBackground} is used.
     * <p class="note">This is an optional attribute and not setting it will likely lead to bugs
     *   on older platforms, so make sure you define it or call {@code setCardBackgroundColor}.
     * @attr description
     * @attr name cardBackgroundColor
     */
    public static final int CardView_cardBackgroundColor = 2;

    /**
     * Corner radius for the CardView.
     * @attr description
     * @attr name cardCornerRadius
     */
    public static final int CardView_cardCornerRadius = 3;

    /**
     * Elevation for the CardView.
     * @attr description
     * @attr name cardElevation
     */
    public static final int CardView_cardElevation = 4;

    /**
     * Maximum Elevation for the CardView.
     * @attr description
     * @attr name cardMaxElevation
     */
    public static final int CardView_cardMaxElevation = 5;

    /**
     * Whether CardView should add extra padding to content to avoid overlaps with the CardView corners
     * when elevation is larger than 0 and &lt;= 20.
     * @attr description
     * @attr name cardPreventCornerOverlap
     */
    public static final int CardView_cardPreventCornerOverlap = 6;

    /**
     * Whether CardView should add inner padding on platforms &gt;= L, so that it matches with older
     * platforms.
     * @attr description
     * @attr name cardUseCompatPadding
     */
    public static final int CardView_cardUseCompatPadding = 7;

    /**
     * Inner padding between the edds of the CardView and children of CardView.
     * @attr description
     * @attr name contentPadding
     */
    public static final int CardView_contentPadding = 8;

    /**
     * Inner padding between the bottom edge of the CardView children.
     * If set, this value overrides contentPadding for the bottom padding only.
     * @attr description
     * @attr name contentPaddingBottom
     */
    public static final int CardView_contentPaddingBottom = 9;

    /**
     * Inner padding between the left edge of the CardView children.
     * If set, this value overrides contentPadding for the left padding only.
     * @attr description
     * @attr name contentPaddingLeft
     */
    public static final int CardView_contentPaddingLeft = 10;

    /**
     * Inner padding between the right edge of the CardView children.
     * If set, this value overrides contentPadding for the right padding only.
     * @attr description
     * @attr name contentPaddingRight
     */
    public static final int CardView_contentPaddingRight = 11;

    /**
     * Inner padding between the top edge of the CardView children.
     * If set, this value overrides contentPadding for the top padding only.
     * @attr description
     * @attr name contentPaddingTop
     */
    public static final int CardView_contentPaddingTop = 12;

    /**
     * Attributes that can be used with a CardView.
     * <p>Includes the following attributes:</p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #CardView_android_minHeight android:minHeight}</code></td><td></td></tr>
     * <tr><td><code>{@link #CardView_android_minWidth android:minWidth}</code></td><td></td></tr>
     * <tr><td><code>{@link #CardView_cardBackgroundColor cardBackgroundColor}</code></td><td>The base background color for the CardView.</td></tr>
     * <tr><td><code>{@link #CardView_cardCornerRadius cardCornerRadius}</code></td><td>Corner radius for the CardView.</td></tr>
     * <tr><td><code>{@link #CardView_cardElevation cardElevation}</code></td><td>Elevation for the CardView.</td></tr>
     * <tr><td><code>{@link #CardView_cardMaxElevation cardMaxElevation}</code></td><td>Maximum Elevation for the CardView.</td></tr>
     * <tr><td><code>{@link #CardView_cardPreventCornerOverlap cardPreventCornerOverlap}</code></td><td>Whether CardView should add extra padding to content to avoid overlaps with the CardView corners
     * when elevation is larger than 0 and &lt;= 20.</td></tr>
     * <tr><td><code>{@link #CardView_cardUseCompatPadding cardUseCompatPadding}</code></td><td>Whether CardView should add inner padding on platforms &gt;= L, so that it matches with older
     * platforms.</td></tr>
     * <tr><td><code>{@link #CardView_contentPadding contentPadding}</code></td><td>Inner padding between the edds of the CardView and children of CardView.</td></tr>
     * <tr><td><code>{@link #CardView_contentPaddingBottom contentPaddingBottom}</code></td><td>Inner padding between the bottom edge of the CardView children.</td></tr>
     * <tr><td><code>{@link #CardView_contentPaddingLeft contentPaddingLeft}</code></td><td>Inner padding between the left edge of the CardView children.</td></tr>
     * <tr><td><code>{@link #CardView_contentPaddingRight contentPaddingRight}</code></td><td>Inner padding between the right edge of the CardView children.</td></tr>
     * <tr><td><code>{@link #CardView_contentPaddingTop contentPaddingTop}</code></td><td>Inner padding between the top edge of the CardView children.</td></tr>
     * </table>
     * @see #CardView_android_minHeight
     * @see #CardView_android_minWidth
     * @see #CardView_cardBackgroundColor
     * @see #CardView_cardCornerRadius
     * @see #CardView_cardElevation
     * @see #CardView_cardMaxElevation
     * @see #CardView_cardPreventCornerOverlap
     * @see #CardView_cardUseCompatPadding
     * @see #CardView_contentPadding
     * @see #CardView_contentPaddingBottom
     * @see #CardView_contentPaddingLeft
     * @see #CardView_contentPaddingRight
     * @see #CardView_contentPaddingTop
     */
    public static final int[] CardView = {
      0x0101013f, 0x01010140, 0x7f040091, 0x7f040092, 0x7f040093,
      0x7f040095, 0x7f040096, 0x7f040097, 0x7f04012a, 0x7f04012b,
      0x7f04012d, 0x7f04012e, 0x7f040130
    };

    private styleable() {}
  }
}
