// Plain stand-in for the Facebook sign-in service's error type.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
