package com.obroria.playerxtreme;

public class NetworkConstants {
    public static final String SUBTITLE_BASE_URL = "http://api.opensubtitles.org/xml-rpc";
    /**
     * Static and unset until assigned at runtime; null before then.
     */
    public static String DOWNLOAD_SUBTITLE_TOKEN;
}
