// Plain stand-in for the maker's sign-in service (not served): the social accounts a user can bind.
package com.zenratra.auth.m;

public enum SType {
    FACEBOOK
}
