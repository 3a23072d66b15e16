// Plain stand-in for the maker's ad SDK (not served): the answer to SDKAgent.getTime, a "yyyyMMddHHmmss" time.
package com.yifants.sdk;

public interface YFTimeCallBack {
    void onSuccess(String time);

    void onFail(int code, String error);
}
