/*
 * Declares six channel calls that take the game's request text and return nothing.
 */
package com.lanralor.base.lib;

/**
 * The channel calls the game can make; each takes the game's request text.
 */
public interface IGDPluginChannel {
    void login(String msg);

    void logout(String msg);

    void updateUserInfo(String msg);

    void exit(String msg);

    void openUserCenter(String msg);

    void setToolBarVisible(String msg);
}
