package com.obroria.playerxtreme;

public class NetworkConstants {
    /**
     * The subtitle server's XML-RPC address; the system property "subtitle.server.url" points it
     * elsewhere (e.g. a local test server).
     */
    public static String SUBTITLE_BASE_URL = System.getProperty("subtitle.server.url", "http://api.opensubtitles.org/xml-rpc");
    /**
     * Static and unset until assigned at runtime; null before then.
     */
    public static String DOWNLOAD_SUBTITLE_TOKEN;
}
