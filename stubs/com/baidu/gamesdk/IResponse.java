/*
 * Stand-in for the channel SDK's IResponse (a sign-in and billing service, not served by any
 * registry).
 */
package com.baidu.gamesdk;

public interface IResponse<T> {

    void onResponse(int resultCode, String resultDesc, T extraData);
}
