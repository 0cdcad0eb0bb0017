/*
 * Stand-in for the Leap Motion SDK (see README.md), written from this project's calls: the SDK's
 * jar, native libraries and device service cannot be had here.
 */
package com.leapmotion.leap;

import java.util.List;

/**
 * What the device saw at one moment.
 */
public class Frame {
    private final long timestamp;
    private final List<Pointable> fingers;
    private final List<Gesture> gestures;

    Frame(long timestamp, List<Pointable> fingers, List<Gesture> gestures) {
        this.timestamp = timestamp;
        this.fingers = fingers;
        this.gestures = gestures;
    }

    /**
     * @return the time of the frame in microseconds.
     */
    public long timestamp() {
        return timestamp;
    }

    public List<Pointable> fingers() {
        return fingers;
    }

    public List<Gesture> gestures() {
        return gestures;
    }
}
