package com.obroria.playerxtreme.model.util;

public class Strings {

    // Turns a "file://" location into a plain path; any other location is returned unchanged.
    public static String removeFileProtocole(String location) {
        if (location == null)
            return null;
        if (location.startsWith("file://"))
            return location.substring(7);
        return location;
    }
}
