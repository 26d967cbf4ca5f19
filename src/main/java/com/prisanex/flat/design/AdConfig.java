/*
 * Holds ad enums only; CONTENT is the one placement defined.
 */
package com.prisanex.flat.design;

public final class AdConfig {
    private AdConfig() {
    }

    /**
     * Where an ad slot sits.
     */
    public enum Placement {
        CONTENT
    }
}
