package com.prisanex.flat.design;

/**
 * The audio item that a paused player hands over in its broadcast.
 */
public class AudioItem {
}
