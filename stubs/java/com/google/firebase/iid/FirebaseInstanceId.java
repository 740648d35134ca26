/*
 * Stand-in for Firebase's FirebaseInstanceId: the real one issues a token only through Google Play
 * services and Google's servers, which no machine here has. Answers this install's token, made once.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
