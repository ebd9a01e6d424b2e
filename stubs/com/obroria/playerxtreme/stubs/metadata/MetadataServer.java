// Stand-in for the movie metadata servers, which can't be reached here: OMDb (http://www.omdbapi.com,
// the title search "/?s=words[&y=year]" and the detail "/?i=imdbID"), TMDB's movie request
// (https://api.themoviedb.org/3/movie/<imdbID>) and TMDB's image host (http://image.tmdb.org/t/p/<size><path>).
// One HTTPS server on 127.0.0.1 answers all of them from a JSON file of movies (movies.json next to
// this file is a small one): each entry holds OMDb's detail fields, and TMDB's poster_path and
// backdrop_path when the movie has them. A search returns the movies whose title holds every word
// asked (and whose Year starts with y, when given), in the file's order; a detail or movie request
// finds the movie by its imdbID; OMDb's Poster is the image host's w300 address of the poster_path.
// An image request for a path a movie names gets a small PNG in a colour of that path, a tenth as
// wide as the size asked. Answers take the real servers' JSON forms, "not found" ones included
// (OMDb "Response":"False", TMDB HTTP 404). No API key is needed or checked. It speaks TLS with the
// JVM's default SSL context, so its key is the javax.net.ssl.keyStore that the test JVM is given (and
// trusts as its javax.net.ssl.trustStore): the build makes that keystore with keytool (pom.xml).
package com.obroria.playerxtreme.stubs.metadata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public class MetadataServer {
    private final HttpsServer server;
    private final JSONArray movies;

    public MetadataServer(File data) throws IOException, JSONException, NoSuchAlgorithmException {
        movies = new JSONArray(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address, standing for each of the three hosts. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/t/p/")) {
                image(exchange, path.substring(5));
            } else if (path.startsWith("/3/movie/")) {
                JSONObject movie = find(path.substring(9));
                if (movie == null) {
                    send(exchange, 404, new JSONObject().put("success", false).put("status_code", 34)
                            .put("status_message", "The resource you requested could not be found."));
                } else {
                    send(exchange, 200, new JSONObject().put("imdb_id", movie.getString("imdbID"))
                            .put("title", movie.getString("Title")).put("overview", movie.optString("Plot"))
                            .put("poster_path", orNull(movie, "poster_path")).put("backdrop_path", orNull(movie, "backdrop_path")));
                }
            } else if (query.containsKey("s")) {
                JSONArray hits = search(query.get("s"), query.get("y"));
                // OMDb pages its search answers ten hits to a page, chosen with its page
                // parameter. This answers every hit at once and ignores page, so totalResults
                // always equals the number of hits sent.
                send(exchange, 200, hits.length() == 0 ? notFound("Movie not found!")
                        : new JSONObject().put("Search", hits).put("totalResults", String.valueOf(hits.length())).put("Response", "True"));
            } else {
                JSONObject movie = find(query.get("i"));
                send(exchange, 200, movie == null ? notFound("Incorrect IMDb ID.") : detail(movie));
            }
        } catch (JSONException e) {
            send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private JSONArray search(String text, String year) throws JSONException {
        List<String> asked = words(text);
        JSONArray hits = new JSONArray();
        for (int i = 0; i < movies.length(); i++) {
            JSONObject movie = movies.getJSONObject(i);
            if (!asked.isEmpty() && words(movie.getString("Title")).containsAll(asked)
                    && (year == null || movie.getString("Year").startsWith(year))) {
                hits.put(new JSONObject().put("Title", movie.getString("Title")).put("Year", movie.getString("Year"))
                        .put("imdbID", movie.getString("imdbID")).put("Type", movie.getString("Type"))
                        .put("Poster", poster(movie)));
            }
        }
        return hits;
    }

    private JSONObject detail(JSONObject movie) throws JSONException {
        JSONObject detail = new JSONObject();
        for (String name : new String[]{"Title", "Year", "Rated", "Released", "Runtime", "Genre", "Director", "Writer",
                "Actors", "Plot", "Language", "Country", "Awards"}) {
            detail.put(name, movie.getString(name));
        }
        detail.put("Poster", poster(movie));
        for (String name : new String[]{"Metascore", "imdbRating", "imdbVotes", "imdbID", "Type"}) {
            detail.put(name, movie.getString(name));
        }
        return detail.put("Response", "True");
    }

    private String poster(JSONObject movie) {
        return movie.has("poster_path") ? url() + "/t/p/w300" + movie.optString("poster_path") : "N/A";
    }

    private JSONObject find(String imdbId) throws JSONException {
        for (int i = 0; i < movies.length(); i++) {
            if (movies.getJSONObject(i).getString("imdbID").equals(imdbId)) {
                return movies.getJSONObject(i);
            }
        }
        return null;
    }

    /** "w300/poster.png": the PNG of a path some movie names, 30 pixels wide, 3:2 for posters, 16:9 for backdrops. */
    private void image(HttpExchange exchange, String sizeAndPath) throws IOException, JSONException {
        int slash = sizeAndPath.indexOf('/');
        String size = slash < 0 ? "" : sizeAndPath.substring(0, slash);
        String path = slash < 0 ? "" : sizeAndPath.substring(slash);
        for (int i = 0; i < movies.length(); i++) {
            JSONObject movie = movies.getJSONObject(i);
            boolean poster = path.equals(movie.optString("poster_path"));
            if (poster || path.equals(movie.optString("backdrop_path"))) {
                int width = Math.max(1, (size.matches("w\\d+") ? Integer.parseInt(size.substring(1)) : 500) / 10);
                BufferedImage picture = new BufferedImage(width, poster ? width * 3 / 2 : width * 9 / 16, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < picture.getWidth(); x++) {
                    for (int y = 0; y < picture.getHeight(); y++) {
                        picture.setRGB(x, y, path.hashCode() & 0xffffff);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(picture, "png", png);
                send(exchange, 200, png.toByteArray(), "image/png");
                return;
            }
        }
        send(exchange, 404, new JSONObject().put("status_code", 404).put("status_message", "Not found"));
    }

    private static Object orNull(JSONObject movie, String name) {
        return movie.has(name) ? movie.opt(name) : JSONObject.NULL;
    }

    private static JSONObject notFound(String error) throws JSONException {
        return new JSONObject().put("Response", "False").put("Error", error);
    }

    private static List<String> words(String text) {
        String[] words = text.toLowerCase().split("[^\\p{L}\\p{N}]+");
        return Arrays.asList(words.length > 0 && words[0].isEmpty() ? Arrays.copyOfRange(words, 1, words.length) : words);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
