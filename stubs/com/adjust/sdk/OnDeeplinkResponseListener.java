// Plain stand-in for Adjust's SDK (not served here): receives a deferred deep link.
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri uri);
}
