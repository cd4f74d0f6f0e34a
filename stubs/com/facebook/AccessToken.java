/* Stand-in for the Facebook SDK (a sign-in and app-events service): only what this app calls. */
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
