/*
 * Stand-in for the channel SDK's OnGameExitListener (not served by any registry).
 */
package com.baidu.gamesdk;

public interface OnGameExitListener {

    void onGameExit();
}
