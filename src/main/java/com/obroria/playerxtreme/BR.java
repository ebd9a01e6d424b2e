package com.obroria.playerxtreme;

/**
 * A utility class to bridge Resources IDs across library modules.
 */
public class BR {
  /**
   * Each id must match the key in DataBinderMapperImpl's InnerBrLookup, which maps the same
   * numbers back to these names.
   */
  public static final int _all = 0;

  public static final int holder = 1;

  public static final int media = 2;

  public static final int subTitle = 3;

  public static final int titleColor = 4;
}
