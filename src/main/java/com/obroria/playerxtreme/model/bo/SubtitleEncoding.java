/*
 * Reads and writes the chosen subtitle encoding, which is stored as one preference string in the
 * form "key,value". The value getter returns the part after the first comma, or "" when that part
 * is absent or empty.
 */
package com.obroria.playerxtreme.model.bo;

import android.content.Context;

import com.obroria.playerxtreme.model.bl.PreferenceBL;

import java.util.Arrays;
import java.util.List;

public class SubtitleEncoding extends KeyValuePair {
    public static String getSelectedValue(Context context) {
        List<String> originalData = Arrays.asList(PreferenceBL.getInstance(
                ).getSubtitleEncoding(context).split(","));
        // split drops trailing empty strings, so a stored "k," yields size 1 and falls to "".
        if(originalData.size()>1 && originalData.get(1)!=null && !originalData.get(1).isEmpty()){
            return originalData.get(1);
        }else {
            return "";
        }
    }

    public static String getSelectedEncodingKey(Context context) {
        // A stored "k,v" gives "k"; a string with no comma returns the whole string.
        return Arrays.asList(PreferenceBL.getInstance().getSubtitleEncoding(context).split(",")).get(0);
    }

    public static void storeSelectedValue(Context context, String key, String value) {
        // A comma inside value is not escaped, so storing "a,b,c" reads back "b" as the value.
        PreferenceBL.getInstance().setSubtitleEncoding(context, key + "," + value);
    }

    @Override
    public int getType() {
        return 1;
    }
}
