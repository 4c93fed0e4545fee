/*
 * Samples stream health and answers stall and buffering questions for the player.
 */
package com.vm5.adplay.player;

public interface QualityController {
    void startChecking();
    boolean isFrequentStall();
    void reportStall();
    boolean hasEnoughData();
    void release();
}
