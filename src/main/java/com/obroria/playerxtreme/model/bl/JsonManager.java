/*
 * Reads player options from the bundled options.json asset, which holds an "options" object with
 * arrays "text", "encoding", "languages" and "playerThemeColors". Each public reader reloads and
 * reparses the whole file through loadJSONFromAsset, then maps one array into strings,
 * SubtitleEncoding pairs or ShapeColor gradients. When the asset cannot be read they return an
 * empty result, and when parsing fails they return whatever was filled in before the failure.
 */
package com.obroria.playerxtreme.model.bl;

import android.content.Context;

import com.obroria.playerxtreme.model.bo.KeyValuePair;
import com.obroria.playerxtreme.model.bo.ShapeColor;
import com.obroria.playerxtreme.model.bo.SubtitleEncoding;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonManager {
    private static JsonManager ourInstance = new JsonManager();
    private final String OPTIONS_FILE_NAME = "options.json";

    public static JsonManager getInstance() {
        return ourInstance;
    }

    private JsonManager() {

    }

    /**
     * Returns one entry per "text" element, using "" where an element has no "textSize". If
     * parsing fails after the array is allocated, the slots not yet reached stay null, so a
     * three-element array failing on the second element yields [value, null, null].
     */
    public String[] readTextSizeOptions(Context context) {
        String[] textSizes = {};

        String jsonString = null;
        jsonString = loadJSONFromAsset(context);
        if (jsonString == null) {
            return textSizes;
        }

        JSONObject jsonRootObject = null;
        try {
            jsonRootObject = new JSONObject(jsonString);
            JSONObject optionsObj = jsonRootObject.getJSONObject("options");

            JSONArray textArray = optionsObj.getJSONArray("text");
            textSizes = new String[textArray.length()];
            for (int i = 0; i < textArray.length(); i++) {
                JSONObject textObj = textArray.getJSONObject(i);
                String textSize = "";
                if (textObj.has("textSize")) {
                    textSize = textObj.getString("textSize");
                }
                textSizes[i] = textSize;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return textSizes;
    }

    public ArrayList<KeyValuePair> readEncodingOptions(Context context) {
        // Starts empty, so a missing asset or a JSON error before the loop returns no encodings,
        // and a failure partway keeps the pairs added so far.
        ArrayList<KeyValuePair> encodingList = new ArrayList<>();

        String jsonString = null;
        jsonString = loadJSONFromAsset(context);
        if (jsonString == null) {
            return encodingList;
        }

        JSONObject jsonRootObject = null;
        try {
            jsonRootObject = new JSONObject(jsonString);
            JSONObject optionsObj = jsonRootObject.getJSONObject("options");

            JSONArray encodingArray = optionsObj.getJSONArray("encoding");
            for (int i = 0; i < encodingArray.length(); i++) {
                JSONObject encodingObj = encodingArray.getJSONObject(i);
                KeyValuePair encoding = new SubtitleEncoding();
                // A missing "encodingType" or "encodingValue" leaves that field at the
                // SubtitleEncoding default, but the pair is still added, so the list length equals
                // the array length.
                if (encodingObj.has("encodingType"))
                    encoding.setKey(encodingObj.getString("encodingType"));
                if (encodingObj.has("encodingValue"))
                    encoding.setValue(encodingObj.getString("encodingValue"));
                encodingList.add(encoding);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return encodingList;
    }

    /**
     * Same mapping as readTextSizeOptions over "languages": "" stands in for an absent "language"
     * key, and an error partway leaves later slots null.
     */
    public String[] readLanguageOptions(Context context) {
        String[] languages = {};

        String jsonString = null;
        jsonString = loadJSONFromAsset(context);
        if (jsonString == null) {
            return languages;
        }

        JSONObject jsonRootObject = null;
        try {
            jsonRootObject = new JSONObject(jsonString);
            JSONObject optionsObj = jsonRootObject.getJSONObject("options");

            JSONArray languageArray = optionsObj.getJSONArray("languages");
            languages = new String[languageArray.length()];
            for (int i = 0; i < languageArray.length(); i++) {
                JSONObject languageObj = languageArray.getJSONObject(i);
                String language = "";
                if (languageObj.has("language")) {
                    language = languageObj.getString("language");
                }
                languages[i] = language;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return languages;
    }

    /**
     * Each element becomes a ShapeColor whose start and end colours are copied as strings only
     * when present; absent keys keep the ShapeColor defaults.
     */
    public ShapeColor[] getPlayerThemeColors(Context context) {
        ShapeColor[] playerThemeColors = {};

        String jsonString = null;
        jsonString = loadJSONFromAsset(context);
        if (jsonString == null) {
            return playerThemeColors;
        }

        JSONObject jsonRootObject = null;
        try {
            jsonRootObject = new JSONObject(jsonString);
            JSONObject optionsObj = jsonRootObject.getJSONObject("options");

            JSONArray themeArray = optionsObj.getJSONArray("playerThemeColors");
            playerThemeColors = new ShapeColor[themeArray.length()];
            for (int i = 0; i < themeArray.length(); i++) {
                JSONObject themeObj = themeArray.getJSONObject(i);
                ShapeColor shapeColor = new ShapeColor();

                if (themeObj.has("startColor"))
                    shapeColor.setStartColor(themeObj.getString("startColor"));
                if (themeObj.has("endColor"))
                    shapeColor.setEndColor(themeObj.getString("endColor"));

                playerThemeColors[i] = shapeColor;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return playerThemeColors;
    }

    /**
     * Loads the whole asset in one read into a buffer sized by available(), then decodes it as
     * UTF-8. Null signals failure to open or read the file, and every reader above checks for it
     * before parsing.
     */
    public String loadJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(OPTIONS_FILE_NAME);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
