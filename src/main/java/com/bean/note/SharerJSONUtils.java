/*
 * Builds one Sharer per user object and downloads each profile image in turn on the calling
 * thread. The call therefore blocks on the network and cannot run on Android's main thread.
 */
package com.bean.note;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads the backend's JSON array of users (id, name, profile image URL) and loads each profile image.
 */
public class SharerJSONUtils {

    public static Sharer[] getDataDataFromJSON(String json) {
        try {
            JSONArray users = new JSONArray(json);
            Sharer[] sharers = new Sharer[users.length()];
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                // A missing profile gives "" as the address, which new URL rejects, so that user
                // simply gets no image.
                sharers[i] = new Sharer(user.optString("name"), user.optString("id"),
                        loadImage(user.optString("profile")));
            }
            return sharers;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    private static Bitmap loadImage(String imageUrl) {
        // The stream is closed either way. Any IOException, or an image BitmapFactory cannot
        // decode, gives null.
        try (InputStream in = new URL(imageUrl).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
