/* Stand-in for the Kakao SDK (not served by any registry here): a plain replacement so that the app runs. */
package com.kakao.usermgmt.response.model;

import java.util.HashMap;
import java.util.Map;

/** The cached user properties (nickname, profile_image) of the signed-in account. */
public class UserProfile {
    private static final Map<String, String> CACHE = new HashMap<>();
    private final Map<String, String> properties;

    private UserProfile(Map<String, String> properties) {
        this.properties = properties;
    }

    public static synchronized UserProfile loadFromCache() {
        return new UserProfile(new HashMap<>(CACHE));
    }

    public static synchronized String getCachedProperty(String key) {
        return CACHE.get(key);
    }

    public static synchronized void clearCache() {
        CACHE.clear();
    }

    public void updateUserProfile(Map<String, String> newProperties) {
        properties.putAll(newProperties);
    }

    public void saveUserToCache() {
        synchronized (UserProfile.class) {
            CACHE.putAll(properties);
        }
    }
}
