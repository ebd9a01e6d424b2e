package com.obroria.playerxtreme.presentation.interfaces;

/**
 * Result of a web request; the result type depends on the request (a list or a message).
 */
public interface HttpResponseInterface {
    /**
     * Callers cast result to the type their own request returns.
     */
    void onSuccess(Object result);

    void onFailure(String message);
}
