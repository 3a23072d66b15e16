package com.zenratra.analytics.utils;

/**
 * Thrown by the ad SDK's event tracking when an event can't be recorded.
 */
public class YiException extends Exception {
    public YiException(String message) {
        super(message);
    }
}
