// Plain stand-in for the Facebook SDK's Graph request methods.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
