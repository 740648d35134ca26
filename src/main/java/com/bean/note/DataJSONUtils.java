/*
 * Turns a JSON array of memo objects into a Data array in the same order, reading nine fields of
 * each as text.
 */
package com.bean.note;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the backend's JSON array of memos. A JSON null (or a missing key) becomes the text "null".
 */
public class DataJSONUtils {

    public static Data[] getDataDataFromJSON(String json) {
        try {
            JSONArray memos = new JSONArray(json);
            Data[] data = new Data[memos.length()];
            for (int i = 0; i < memos.length(); i++) {
                JSONObject memo = memos.getJSONObject(i);
                data[i] = new Data(text(memo, "memo_id"), text(memo, "memo_name"), text(memo, "memo_date"),
                        text(memo, "memo_date_c"), text(memo, "memo_cont"), text(memo, "memo_link"),
                        text(memo, "memo_permission"), text(memo, "memo_share"), text(memo, "memo_theme"));
            }
            return data;
        } catch (JSONException | NullPointerException e) {
            // Any parse error, such as an element that is not an object, returns null for the
            // whole array, never a partial one.
            return null;
        }
    }

    private static String text(JSONObject memo, String key) {
        // Numbers and booleans come back as their text, e.g. 42 as "42".
        return String.valueOf(memo.opt(key));
    }
}
