/*
 * Talks to the subtitle service over XML-RPC. Each call encodes a method name and its parameters
 * with XmlRpcEncoder, posts them through NetworkManager, and hands the reply to XmlParser before
 * reporting to an HttpResponseInterface. The session token is kept in the shared
 * NetworkConstants.DOWNLOAD_SUBTITLE_TOKEN. searchSubtitles logs in and retries when the token is
 * null, while downloadSubtitle fails at once without it, so a search must succeed before a
 * download. A downloaded file is base64-decoded, written through FileUtils, and saved as a
 * Subtitle unless the database already has that path.
 */
package com.obroria.playerxtreme.model.bl;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obroria.playerxtreme.NetworkConstants;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.bo.Subtitle;
import com.obroria.playerxtreme.model.util.FileUtils;
import com.obroria.playerxtreme.presentation.interfaces.HttpResponseInterface;
import com.obroria.playerxtreme.presentation.vlc.VideoPlayerActivity;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SubtitleDownloadBL {

    private static SubtitleDownloadBL ourInstance = new SubtitleDownloadBL();
    /**
     * These are the XML-RPC method names passed to XmlRpcEncoder; USER_AGENT is sent as the last
     * login parameter.
     */
    public final String LOGIN_METHOD = "LogIn";
    public final String SEARCH_METHOD = "SearchSubtitles";
    public final String DOWNLOAD_METHOD = "DownloadSubtitles";
    public final String SUB_LANGUAGE_METHOD = "GetSubLanguages";
    public final String USER_AGENT = "PlayerXtreme";

    public static SubtitleDownloadBL getInstance() {
        return ourInstance;
    }

    private SubtitleDownloadBL() {

    }

    /**
     * Parameters go in the order username, password, language, user agent. The reply carries the
     * token that doLogin extracts.
     */
    public void login(Context context, AsyncHttpResponseHandler handler) {
        String username = "";
        String password = "";
        String language = "en";
        String[] params = new String[]{username, password, language, USER_AGENT};

        XmlRpcEncoder encoder = XmlRpcEncoder.getInstance();
        String data = encoder.encode(LOGIN_METHOD, params);
        NetworkManager.post(context, NetworkConstants.SUBTITLE_BASE_URL, data, handler);
    }

    public void searchSubtitles(final Context context, final String searchText, final HttpResponseInterface responseHandler) {
        // Without a token the search is handed to doLogin, which calls this method again once the
        // token is set.
        if (NetworkConstants.DOWNLOAD_SUBTITLE_TOKEN != null) {
            HashMap<String, String> searchForText = new HashMap<>();
            // The language preference has the form label,code, and index 1 is the code.
            // "English,eng" gives "eng". A value with no comma, such as "French", has one part and
            // falls back to "eng".
            List<String> language = Arrays.asList(PreferenceBL.getInstance().getSubtitleLanguageId(context).split(","));
            if (language != null && language.size() > 1 && language.get(1) != null && !language.get(1).isEmpty()) {
                searchForText.put("sublanguageid", language.get(1));
            } else {
                searchForText.put("sublanguageid", "eng");
            }
            searchForText.put("query", searchText);
            // Parameter order is the token, then a struct of search fields.
            Object[] objects = new Object[]{NetworkConstants.DOWNLOAD_SUBTITLE_TOKEN, searchForText};
            String data = XmlRpcEncoder.getInstance().encode(SEARCH_METHOD, objects);

            NetworkManager.post(context, NetworkConstants.SUBTITLE_BASE_URL, data, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    // Empty <string/> elements are replaced with placeholder text, so every string
                    // element has content when XmlParser reads the subtitle list.
                    String changeString = response.replaceAll("<string/>", "<string>abc</string>");
                    XmlParser.getInstance().getSubtitleList(changeString, responseHandler);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Any HTTP failure is reported with a fixed message; the status code and error
                    // are not passed on.
                    responseHandler.onFailure("subtitle search failed");
                }
            });
        } else {
            doLogin(context, searchText, responseHandler);
        }
    }

    private void doLogin(final Context context, final String searchText, final HttpResponseInterface responseHandler) {
        login(context, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                // An empty body calls neither callback, so the caller gets no result.
                if (!response.isEmpty()) {
                    // The token is stored globally, so later searches and downloads reuse it
                    // without logging in again. If parsing yields null, the failure branch ends
                    // the chain instead of retrying.
                    NetworkConstants.DOWNLOAD_SUBTITLE_TOKEN = XmlParser.getInstance().getToken(response);
                    if (NetworkConstants.DOWNLOAD_SUBTITLE_TOKEN != null) {
                        // just call the same function again to get search list
                        searchSubtitles(context, searchText, responseHandler);
                    } else {
                        // handle case for no token
                        responseHandler.onFailure("Token is null.");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every login failure is reported as a connection problem, whatever the status
                // code.
                responseHandler.onFailure("No internet Connection");
            }
        });
    }

    public void downloadSubtitle(final Context context, final Subtitle subtitle, final MediaFile mediaFile, final HttpResponseInterface responseHandler) {

        if (NetworkConstants.DOWNLOAD_SUBTITLE_TOKEN == null) {
            responseHandler.onFailure("download token is null");
            return;
        }

        // The id is parsed with Integer.valueOf, so a non-numeric subtitle id throws
        // NumberFormatException here, before any request is sent. The id goes as a one-element
        // array after the token.
        Object[] objects = new Object[]{NetworkConstants.DOWNLOAD_SUBTITLE_TOKEN, new Integer[]{Integer.valueOf(subtitle.getSubtitleId())}};
        NetworkManager.post(context, NetworkConstants.SUBTITLE_BASE_URL, XmlRpcEncoder.getInstance().encode(DOWNLOAD_METHOD, objects), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                String encodedSubtitle = XmlParser.getInstance().getBase64FileContents(response, responseHandler);
                // A reply without data has no file to decode.
                if (encodedSubtitle == null) {
                    responseHandler.onFailure("response failed");
                    return;
                }
                byte[] subtitleBytes = Base64.decode(encodedSubtitle, Base64.DEFAULT);
                // The name is first reduced to its last path segment, so "subs/movie.srt" becomes
                // "movie.srt". ".gz" is passed as the payload's extension.
                String subtitlePath = FileUtils.getInstance().writeFile(context, fileNameOf(subtitle.getSubtitleName()), subtitleBytes, ".gz");
                // An empty path means the payload could not be written or unzipped: nothing was saved.
                if (subtitlePath.isEmpty()) {
                    responseHandler.onFailure("subtitle not saved");
                    return;
                }
                File subtitleFile = new File(subtitlePath);
                Log.v("helloAbcPath", "helloSave : " + subtitlePath);
                // If the file is on disk and the database already has a row for that path, only
                // the in-memory path is updated and no second row is saved.
                if (subtitleFile.exists() && DBHandler.getInstance().subtitleFileExists(subtitlePath)) {
                    subtitle.setFilePath(subtitlePath);
                    responseHandler.onSuccess("Subtitle Saved");
                    return;
                } else {
                    subtitle.setFilePath(subtitlePath);
                    // The subtitle is linked to the media file and made the player's selected
                    // subtitle only when the media file has an id; otherwise it is saved without a
                    // link.
                    if (mediaFile != null && mediaFile.getId() != null) {
                        subtitle.setMediaFileId(mediaFile.getId());
                        mediaFile.setSubtitleName(subtitle.getSubtitleName());
                        VideoPlayerActivity.selectedSubtitle = subtitle;
                    }
                    subtitle.save();
                    responseHandler.onSuccess("subtitle saved");
                }
                // Reached only on the new-subtitle path, because the other branch returns first.
                Log.i("response", response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("response", "response failed");
                responseHandler.onFailure("response failed");
            }
        });

    }

    /**
     * Keeps the last path segment of a name and passes null through unchanged.
     */
    private static String fileNameOf(String name) {
        return name == null ? null : new File(name).getName();
    }

    public void getSubLanguages(Context context, final HttpResponseInterface responseHandler) {
        // Requests languages with the single parameter "all"; the parsed list goes straight to
        // onSuccess.
        String[] params = new String[]{"all"};
        NetworkManager.post(context,
                NetworkConstants.SUBTITLE_BASE_URL, XmlRpcEncoder.getInstance()
                        .encode(SUB_LANGUAGE_METHOD, params), new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        Log.w("response", response);

                        responseHandler.onSuccess(XmlParser.getInstance().getLanguagesList(response));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                        responseHandler.onFailure("failed to fetch language list");
                    }
                });

    }
}
