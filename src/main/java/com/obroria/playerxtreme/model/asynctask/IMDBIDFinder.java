/*
 * Looks up movie metadata from the OMDb search and detail endpoints and may add poster and
 * backdrop links from TMDB. findInfo looks for a release year in the name and sends it as a
 * filter. It splits the name into words and searches with all of them, then one fewer each round,
 * until a search answers True. It then takes that search's newest result and fetches its details
 * through getDetailResponse, which in turn calls addTmdbImageLinks. The inner AsyncTask holds the
 * base links, the year table and the fields responseStatus and omdbInfo that findInfo writes.
 * execSynchronous runs the lookup on the caller's thread; execAsynchronous runs it on the task and
 * reports through the callback.
 */
package com.obroria.playerxtreme.model.asynctask;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.obroria.playerxtreme.model.bo.OmdbInfo;
import com.obroria.playerxtreme.presentation.interfaces.IMDBHandlerInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMDBIDFinder {
    private IMDBIDFinderTask task = null;
    /**
     * Connect timeout in milliseconds (60 seconds), set on every connection this class opens.
     */
    private int TIMEOUT = 60000;
    // The hosts' base addresses, read when a finder is made: the system properties omdb.url,
    // tmdb.url and tmdb.image.url point them elsewhere (e.g. a local test server).
    private String omdbUrl = System.getProperty("omdb.url", "http://www.omdbapi.com");
    private String tmdbUrl = System.getProperty("tmdb.url", "https://api.themoviedb.org");
    private String tmdbImageUrl = System.getProperty("tmdb.image.url", "http://image.tmdb.org");

    /**
     * The task is built in the constructor body, after the field initializers have set omdbUrl, so
     * its search and detail links start from the configured host.
     */
    public IMDBIDFinder() {
        this.task = new IMDBIDFinderTask();
    }

    /**
     * This is the only constructor that gives the task a callback, which onPostExecute calls after
     * an asynchronous lookup.
     */
    public IMDBIDFinder(IMDBHandlerInterface imdbHandlerInterface) {
        this.task = new IMDBIDFinderTask(imdbHandlerInterface);
    }

    /**
     * Does all network requests on the calling thread and returns null when nothing is found or a
     * request fails.
     */
    public OmdbInfo execSynchronous(String movieName) {
        return findInfo(movieName);
    }

    /**
     * An AsyncTask instance can be executed only once, so a second call on the same finder throws
     * IllegalStateException.
     */
    public void execAsynchronous(String movieName) {
        task.execute(movieName);
    }

    /**
     * With responseStatus false it returns null without a request; otherwise it fetches the detail
     * record for movieID (an imdbID) and returns null unless Response is "True" or when any I/O or
     * JSON error occurs.
     */
    private OmdbInfo getDetailResponse(String movieID, boolean responseStatus) {
        if (responseStatus) {
            try {

                // The detail response replaces the search result; a TMDB failure only leaves the
                // OMDb poster in place.
                URL url = new URL(task.IMDBApiDetailLink + movieID);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(TIMEOUT);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String jsonCode;
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                bufferedReader.close();
                jsonCode = sb.toString();
                JSONObject jsonObject = new JSONObject(jsonCode);
                if (!jsonObject.getString("Response").toString().equals("True")) return null;
                OmdbInfo info = parseInfo(jsonObject);
                try {
                    addTmdbImageLinks(movieID, info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return info;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else
            return null;
    }

    /**
     * Keys that are absent become empty strings through getString rather than failing; the values
     * are passed in the order the OmdbInfo constructor takes them.
     */
    private OmdbInfo parseInfo(JSONObject jsonObject) throws JSONException {
        String Title = getString(jsonObject, "Title");
        String Year = getString(jsonObject, "Year");
        String Rated = getString(jsonObject, "Rated");
        String Released = getString(jsonObject, "Released");
        String Runtime = getString(jsonObject, "Runtime");
        String Genre = getString(jsonObject, "Genre");
        String Director = getString(jsonObject, "Director");
        String Writer = getString(jsonObject, "Writer");
        String Actors = getString(jsonObject, "Actors");
        String Plot = getString(jsonObject, "Plot");
        String Language = getString(jsonObject, "Language");
        String Country = getString(jsonObject, "Country");
        String Awards = getString(jsonObject, "Awards");
        String Poster = getString(jsonObject, "Poster");
        String Metascore = getString(jsonObject, "Metascore");
        String imdbRating = getString(jsonObject, "imdbRating");
        String imdbVotes = getString(jsonObject, "imdbVotes");
        String imdbID = getString(jsonObject, "imdbID");
        String Type = getString(jsonObject, "Type");
        String Response = getString(jsonObject, "Response");

        return new OmdbInfo(imdbID, Actors, Awards, Country, Director, Genre, imdbRating, imdbVotes, Language, Plot, Metascore, Poster, Rated, Released, Response, Runtime, Title, Type, Writer, Year);
    }

    private String getString(JSONObject jsonObject, String name) throws JSONException {
        if (jsonObject.has(name)) return jsonObject.getString(name);
        else return "";
    }

    private OmdbInfo findInfo(String movieName) {
        // Empty names return null before any request is made.
        if (movieName.isEmpty() || movieName.equals("")) return null;
        // The year stays among the search words and is also sent as the y filter; for example,
        // "Heat 1995 720p" gives "1995".
        String releaseYear = task.getReleaseYear(movieName);
        // Splits on spaces, hyphens and underscores. "The_Matrix-1999" gives [The, Matrix, 1999],
        // so the searches are "The+Matrix+1999&y=1999", then "The+Matrix&y=1999", then
        // "The&y=1999".
        String[] wordArray = movieName.split(" |\\-|-|_");
        HttpURLConnection urlConnection = null;
        try {

            // Search with fewer and fewer leading words until a match is found
            for (int i = wordArray.length; i > 0; --i) {

                String encUrl = task.encodeUrl(wordArray, i);
                if(!releaseYear.isEmpty()){
                    encUrl = encUrl.concat("&y="+releaseYear);
                }
                URL url = new URL(task.IMDBApiIdFetcherLink + encUrl);
                Log.e("url", url.toString());
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(TIMEOUT);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String jsonCode;
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                bufferedReader.close();
                jsonCode = sb.toString();
                JSONObject jsonObject = new JSONObject(jsonCode);
                // Set from each answer, so a "no match" after an earlier match is not read as one.
                task.responseStatus = jsonObject.getString("Response").toString().equals("True");
                if (task.responseStatus) {
                    // A True answer whose results have no usable year yields null here, and the
                    // loop tries again with one word fewer.
                    String movieID = getLatestMovieID(jsonObject);
                    if (movieID != null) {
                        // Once an ID is found the search ends here even if the detail request
                        // fails, in which case null is returned.
                        task.omdbInfo = getDetailResponse(movieID, task.responseStatus);
                        return task.omdbInfo;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // When nothing matches, or on a network error, null comes back, so onPostExecute reports
        // a failure and the file is looked up again next time.
        return null;
    }

    // Returns the imdbID of the search result with the most recent year
    private String getLatestMovieID(JSONObject jsonObject) throws JSONException {

        JSONArray jsonArray = jsonObject.getJSONArray("Search");
        int latestMovieIndex = -1, latestMovieYear = 0;
        for (int i = 0; i < jsonArray.length(); i++) {

            // Series years such as "2011–2019", written with an en dash, keep their start year
            // "2011", and any ASCII hyphens left are then removed.
            String yearString = jsonArray.getJSONObject(i).getString("Year");
            if (yearString.contains("\u2013")) {
                yearString = yearString.split("\u2013")[0].trim();
            }
            yearString = yearString.trim().replaceAll("-","");
            // Empty and "N/A" years are skipped; any other text that is not a number makes
            // parseInt throw, and the caller catches it.
            if (!yearString.isEmpty()&&!yearString.equalsIgnoreCase("n/a")) {
                int year = Integer.parseInt(yearString);
                // The strict comparison keeps the first of equal years, so the years 2005, 2010
                // and 2010 pick index 1.
                if (latestMovieYear < year) {
                    latestMovieIndex = i;
                    latestMovieYear = year;
                }
            }
        }
        // An index of -1 means no result had a usable year.
        if (latestMovieIndex >= 0)
            return jsonArray.getJSONObject(latestMovieIndex).getString("imdbID");
        else return null;
    }

    /**
     * Returns "" on every path; the caller relies only on the change to info. A status other than
     * 200 leaves info unchanged.
     */
    private String addTmdbImageLinks(String movieID, OmdbInfo info) throws IOException, JSONException {
        URL url = new URL(tmdbUrl + "/3/movie/" + movieID + "?api_key=YOUR_TMDB_API_KEY");
        Log.e("url", tmdbUrl + "/3/movie/" + movieID);

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(TIMEOUT);
        // getResponseCode sends the request, and the body is read only for status 200.
        if(urlConnection.getResponseCode()==200) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String jsonCode;
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            bufferedReader.close();
            urlConnection.disconnect();
            jsonCode = sb.toString();
            JSONObject jsonObject = new JSONObject(jsonCode);
            // getString reads a JSON null as the text "null", so that text, like an empty path,
            // leaves the OMDb poster in place; otherwise the path is appended right after the size
            // segment.
            if (jsonObject.has("poster_path") && !jsonObject.getString("poster_path").isEmpty()&&!jsonObject.getString("poster_path").equalsIgnoreCase("null"))
                info.setPosterLink(tmdbImageUrl + "/t/p/w300" + jsonObject.getString("poster_path"));
            if (jsonObject.has("backdrop_path") && !jsonObject.getString("backdrop_path").isEmpty()&&!jsonObject.getString("backdrop_path").equalsIgnoreCase("null"))
                info.setBackdrop(tmdbImageUrl + "/t/p/w1000" + jsonObject.getString("backdrop_path"));
            return "";
        }
        urlConnection.disconnect();
        return "";
    }

    /**
     * Uses the same narrowing search as findInfo, but splits only on spaces and hyphens. The first
     * search answering True returns details for all its results in the order they arrive. Entries
     * whose detail lookup fails are left out, so the list can be empty. Returns null when no
     * search matches or an exception occurs.
     */
    public List<OmdbInfo> findAllPossibleMetaData(String movieName) {
        if (movieName.isEmpty() || movieName.equals("")) return null;
        String releaseYear = task.getReleaseYear(movieName);
        String[] wordArray = movieName.split(" |\\-");
        HttpURLConnection urlConnection = null;
        try {

            for (int i = wordArray.length; i > 0; --i) {

                String encUrl = task.encodeUrl(wordArray, i);
                if(!releaseYear.isEmpty()){
                    encUrl = encUrl.concat("&y="+releaseYear);
                }
                URL url = new URL(task.IMDBApiIdFetcherLink + encUrl);
                Log.e("url", url.toString());
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(TIMEOUT);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String jsonCode;
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                bufferedReader.close();
                jsonCode = sb.toString();
                JSONObject jsonObject = new JSONObject(jsonCode);
                if (jsonObject.getString("Response").toString().equals("True")) {
                    List<OmdbInfo> infoList = new ArrayList<OmdbInfo>();
                    JSONArray jsonArray = jsonObject.getJSONArray("Search");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        String movieID = jsonArray.getJSONObject(j).getString("imdbID");
                        // Makes one detail request, plus one TMDB request, for each result, one
                        // after another on the calling thread.
                        OmdbInfo omdbInfo = getDetailResponse(movieID, true);
                        if (omdbInfo != null)
                            infoList.add(omdbInfo);
                    }
                    return infoList;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Not static, so it reads omdbUrl and calls findInfo on the enclosing finder; findInfo writes
     * responseStatus and omdbInfo here.
     */
    class IMDBIDFinderTask extends AsyncTask<String, Void, OmdbInfo> {
        String IMDBid;
        IMDBHandlerInterface imdbCallback = null;
        private String[] releaseYears = null;
        OmdbInfo omdbInfo = null;
        boolean responseStatus = false;
        /**
         * Built when the task is created, from omdbUrl as it is at that moment.
         */
        String IMDBApiIdFetcherLink = omdbUrl + "/?s=";
        String IMDBApiDetailLink = omdbUrl + "/?i=";

        /**
         * Fills releaseYears newest first, from 2020 down to 1921: exactly 100 entries, which fill
         * the array.
         */
        public IMDBIDFinderTask() {
            releaseYears = new String[100];
            int index = 0;
            for(int i=2020;i>1920;i--){
                releaseYears[index] = i+"";
                index++;
            }
        }

        public String[] getReleaseYears() {
            return releaseYears;
        }

        /**
         * Returns the first year found anywhere in the name, scanning newest first, so a name
         * holding both 1999 and 2003 gives "2003".
         */
        private String getReleaseYear(String movieName){
            for(String year:releaseYears){
                if(movieName.contains(year)){
                    return year;
                }
            }
            return "";
        }

        /**
         * Joins the first size words with '+', each URL-encoded, so reserved characters such as
         * '&' or '#' stay part of the search words.
         */
        private String encodeUrl(String[] wordArray, int size) {
            // Size 0 gives an empty query; findInfo never passes 0 because its loop stops at 1.
            // For [Tom, &, Jerry] with size 2 the result is "Tom+%26".
            if (size == 0) return "";
            String url = Uri.encode(wordArray[0]);
            for (int i = 1; i < size; i++)
                url = url.concat("+" + Uri.encode(wordArray[i]));
            return url;
        }

        public IMDBIDFinderTask(IMDBHandlerInterface imdbHandlerInterface) {
            this();
            this.imdbCallback = imdbHandlerInterface;
        }

        @Override
        protected OmdbInfo doInBackground(String... params) {
            // Runs on the background thread, and only the first parameter is used.
            return findInfo(params[0]);
        }

        @Override
        protected void onPostExecute(OmdbInfo omdbInfo) {
            super.onPostExecute(omdbInfo);
            if (omdbInfo != null) {
                // The no-argument constructor leaves imdbCallback null, so running the task from
                // that constructor throws here.
                imdbCallback.onSuccess(omdbInfo);
            } else {
                // A null result, whether from no match or from an error, reaches the callback as
                // this same message.
                imdbCallback.onFailure("No Such Movie Found");
            }
        }
    }
}
