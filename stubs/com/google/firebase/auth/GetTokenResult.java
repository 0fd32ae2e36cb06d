// Stand-in for a Firebase Authentication ID token (see FirebaseAuth in this folder).
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
