package com.obroria.playerxtreme.presentation.interfaces;

import com.obroria.playerxtreme.model.bo.OmdbInfo;

/**
 * Result of a movie details lookup.
 */
public interface IMDBHandlerInterface {
    /**
     * omdbInfo holds the details found for the looked-up movie.
     */
    void onSuccess(OmdbInfo omdbInfo);

    void onFailure(String message);
}
