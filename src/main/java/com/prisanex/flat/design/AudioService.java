/*
 * Holds the Status enum; Paused is its only state.
 */
package com.prisanex.flat.design;

public final class AudioService {
    private AudioService() {
    }

    /**
     * A player state that the audio broadcasts carry.
     */
    public enum Status {
        Paused
    }
}
