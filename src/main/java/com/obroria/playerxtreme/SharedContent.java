/*
 * Declares an empty class with no fields or methods.
 */
package com.obroria.playerxtreme;

public class SharedContent {
}
