package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for firebase-iid's FirebaseInstanceId (the versions with FirebaseInstanceIdService are
 * not served; there is no token service here). The token is made on the device: one random token
 * per process.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
