// Plain stand-in for the maker's sign-in service (not served): a signed-in user.
package com.zenratra.auth.m;

public class YFUser {
    private final String userid;

    public YFUser(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }
}
