package com.obroria.playerxtreme.model.bo;

/**
 * A shown key with its stored value, e.g. a track name and its player id. Type tells what the
 * pair is: 0 = language, 1 = encoding, 2 = audio track, 3 = video track.
 */
public class KeyValuePair {
    /**
     * Key and value start as empty strings, not null, so a pair shown before it is filled reads as
     * blank.
     */
    private String key = "";
    private String value = "";
    private int type = 0;

    public KeyValuePair() {

    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
