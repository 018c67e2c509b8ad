/*
 * Declares the platform hooks for loading, saving and updating the balance and for showing tips.
 */
package com.ralmetix.craps.platform;

public interface IPlatformSupport {

    int loadBalance();

    void saveBalance(int balance);

    void handleZeroBalance();

    void updateBalance(int total, int at);

    void showTip(String tip);

    void showRollingTip();

    void hideRollingTip();
}
