/*
 * Stores the chosen subtitle language as a "key,value" preference string and reads back its value
 * part.
 */
package com.obroria.playerxtreme.model.bo;

import android.content.Context;

import com.obroria.playerxtreme.model.bl.PreferenceBL;

import java.util.Arrays;

public class SubtitleLanguage extends KeyValuePair {
    public static String getSelectedValue(Context context) {
        // Requires a non-empty part after the comma. Otherwise the list has one element and get(1)
        // throws IndexOutOfBoundsException.
        return Arrays.asList(PreferenceBL.getInstance().getSubtitleLanguageId(
                context).split(",")).get(1);
    }

    public static void storeSelectedValue(Context context, String key, String value) {
        PreferenceBL.getInstance().setSubtitleLanguageId(context, key + "," + value);
    }

    @Override
    public int getType() {
        return 0;
    }
}
