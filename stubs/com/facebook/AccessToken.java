// Plain stand-in for the Facebook sign-in service's access token (the served SDK is not linked here): holds
// what the login handed in (token, expiry, the user's id, name, picture and friends) for Graph requests.
package com.facebook;

import java.util.Date;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final Date expires;
    final String userId;
    final String name;
    final String picture;
    final String friends;

    public AccessToken(String token, Date expires, String userId, String name, String picture, String friends) {
        this.token = token;
        this.expires = expires;
        this.userId = userId;
        this.name = name;
        this.picture = picture;
        this.friends = friends;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public Date getDataAccessExpirationTime() {
        return expires;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
