/*
 * Persists movie metadata as a Sugar ORM record and lets it be passed as Serializable. Its getters
 * turn missing values into display text: a null field, or one equal to "n/a" in any letter case,
 * comes back as "Unknown", "--" or "", depending on the field. The country getter adds parentheses
 * around its value, and the poster getter falls back to the backdrop. Awards, genre, runtime,
 * response, title, type, year and the IMDb id are returned exactly as stored.
 */
package com.obroria.playerxtreme.model.bo;

import com.orm.SugarRecord;

import java.io.Serializable;

public class OmdbInfo extends SugarRecord implements Serializable {
    String actors, awards, country, director, genre, imdbId, imdbRating, imdbVotes, language;
    String metaScore, plot, posterLink, rated, released, runtime, response, title, type;
    String writer, year, backdrop;

    /**
     * Parameters run in a different order from the field declarations: imdbId comes first, plot
     * before metaScore, and response before runtime. Backdrop is not a parameter, so it stays null
     * until setBackdrop is called.
     */
    public OmdbInfo(String imdbId, String actors, String awards, String country,
                    String director, String genre, String imdbRating, String imdbVotes,
                    String language, String plot, String metaScore, String posterLink,
                    String rated, String released, String response, String runtime, String title, String type,
                    String writer, String year) {
        this.imdbId = imdbId;
        this.actors = actors;
        this.awards = awards;
        this.country = country;
        this.director = director;
        this.genre = genre;
        this.imdbRating = imdbRating;
        this.imdbVotes = imdbVotes;
        this.language = language;
        this.plot = plot;
        this.metaScore = metaScore;
        this.posterLink = posterLink;
        this.rated = rated;
        this.released = released;
        this.response = response;
        this.runtime = runtime;
        this.title = title;
        this.type = type;
        this.writer = writer;
        this.year = year;
    }

    /**
     * Only the id is set, so the cleaned getters return their placeholders until the other fields
     * are filled.
     */
    public OmdbInfo(String imdbId) {
        this.imdbId = imdbId;
    }

    /**
     * Sugar ORM builds instances through this no-argument constructor when it loads records.
     */
    public OmdbInfo() {

    }

    /**
     * An empty string is not caught here, because only null and "n/a" are tested, so "" comes back
     * as-is rather than "Unknown".
     */
    public String getActors() {
        if (actors != null && !actors.equalsIgnoreCase("n/a")) {
            return actors;
        } else {
            return "Unknown";
        }
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getAwards() {
        return awards;
    }

    public void setAwards(String awards) {
        this.awards = awards;
    }

    /**
     * Returns text ready to append after a title, with a leading space: "USA" gives " (USA)".
     * Null, empty or "N/A" gives "", so the caller appends nothing.
     */
    public String getCountry() {
        if (country != null && !country.isEmpty() && !country.equalsIgnoreCase("n/a")) {
            return " (" + country + ")";
        } else {
            return "";
        }
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDirector() {
        if (director != null && !director.equalsIgnoreCase("n/a")) {
            return director;
        } else {
            return "Unknown";
        }
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getImdbId() {
        return imdbId;
    }

    public void setImdbId(String imdbId) {
        this.imdbId = imdbId;
    }

    /**
     * Votes, language and metascore use the same "--" placeholder as this rating getter.
     */
    public String getImdbRating() {
        if (imdbRating != null && !imdbRating.equalsIgnoreCase("n/a")) {
            return imdbRating;
        } else {
            return "--";
        }
    }

    public void setImdbRating(String imdbRating) {
        this.imdbRating = imdbRating;
    }

    public String getImdbVotes() {
        if (imdbVotes != null && !imdbVotes.equalsIgnoreCase("n/a")) {
            return imdbVotes;
        } else {
            return "--";
        }
    }

    public void setImdbVotes(String imdbVotes) {
        this.imdbVotes = imdbVotes;
    }

    public String getLanguage() {
        if (language != null && !language.equalsIgnoreCase("n/a")) {
            return language;
        } else {
            return "--";
        }
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMetaScore() {
        if (metaScore != null && !metaScore.equalsIgnoreCase("n/a")) {
            return metaScore;
        } else {
            return "--";
        }
    }

    public void setMetaScore(String metaScore) {
        this.metaScore = metaScore;
    }

    /**
     * A missing plot becomes "" rather than a placeholder word, so an empty text view shows
     * nothing.
     */
    public String getPlot() {
        if (plot != null && !plot.equalsIgnoreCase("n/a")) {
            return plot;
        } else {
            return "";
        }
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    /**
     * Fallback chain is poster, then backdrop, then "". For example, posterLink "N/A" with
     * backdrop null returns "", and with backdrop "b.jpg" returns "b.jpg".
     */
    public String getPosterLink() {
        if (posterLink != null && !posterLink.isEmpty() && !posterLink.equalsIgnoreCase("n/a")) {
            return posterLink;
        } else {
            return getBackdrop();
        }
    }

    public void setPosterLink(String posterLink) {
        this.posterLink = posterLink;
    }

    /**
     * Besides "n/a", "unrated" in any case also maps to "--", so "UNRATED" displays as "--".
     */
    public String getRated() {
        if (rated != null && !rated.equalsIgnoreCase("n/a") && !rated.equalsIgnoreCase("unrated")) {
            return rated;
        } else {
            return "--";
        }
    }

    public void setRated(String rated) {
        this.rated = rated;
    }

    public String getReleased() {
        if (released != null && !released.isEmpty() && !released.equalsIgnoreCase("n/a")) {
            return released;
        } else {
            return "--";
        }
    }

    public void setReleased(String released) {
        this.released = released;
    }

    public String getRuntime() {
        return runtime;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWriter() {
        if (writer != null && !writer.equalsIgnoreCase("n/a")) {
            return writer;
        } else {
            return "Unknown";
        }
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Serves as the last step of getPosterLink's fallback, so it returns "" instead of null when
     * nothing is stored.
     */
    public String getBackdrop() {
        if (backdrop != null && !backdrop.isEmpty() && !backdrop.equalsIgnoreCase("n/a")) {
            return backdrop;
        } else {
            return "";
        }
    }

    public void setBackdrop(String backdrop) {
        this.backdrop = backdrop;
    }
}
