/*
 * Stand-in for the Leap Motion SDK (see README.md), written from this project's calls: the SDK's
 * jar, native libraries and device service cannot be had here.
 */
package com.leapmotion.leap;

/**
 * A hand swiping in a direction.
 */
public class SwipeGesture extends Gesture {
    private final Vector direction;

    SwipeGesture(Vector direction) {
        super(Type.TYPE_SWIPE);
        this.direction = direction;
    }

    public Vector direction() {
        return direction;
    }
}
