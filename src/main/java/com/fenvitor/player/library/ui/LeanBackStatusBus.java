package com.fenvitor.player.library.ui;

/**
 * Tells the players whether the app runs on a TV (leanback).
 */
public class LeanBackStatusBus extends Bus<Boolean> {
    /**
     * One bus for the whole process; a player that observes late misses earlier statuses.
     */
    private static final LeanBackStatusBus instance = new LeanBackStatusBus();

    public static LeanBackStatusBus getInstance() {
        return instance;
    }
}
