/*
 * Implements every platform hook as an empty no-op, except loadBalance, which always returns a
 * fixed balance.
 */
package com.ralmetix.craps.platform;

public class SimplePlatformSupport implements IPlatformSupport {

    @Override
    public int loadBalance() {
        // saveBalance discards its argument, so each load starts again at 100.
        return 100;
    }

    @Override
    public void saveBalance(int balance) {
    }

    @Override
    public void handleZeroBalance() {
    }

    @Override
    public void updateBalance(int total, int at) {
    }

    @Override
    public void showTip(String tip) {
    }

    @Override
    public void showRollingTip() {
    }

    @Override
    public void hideRollingTip() {
    }
}
