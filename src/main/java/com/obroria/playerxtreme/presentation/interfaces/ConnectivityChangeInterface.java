package com.obroria.playerxtreme.presentation.interfaces;

/**
 * Listener type of ConnectionChangeReceiver; the receiver delivers nothing yet, so it has no
 * callback.
 */
public interface ConnectivityChangeInterface {
}
