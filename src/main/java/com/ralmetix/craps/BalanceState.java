package com.ralmetix.craps;

/**
 * REGULAR while the balance is above zero; ZERO_BALANCE once the platform has been told it ran out.
 */
public enum BalanceState {
    REGULAR,
    ZERO_BALANCE
}
