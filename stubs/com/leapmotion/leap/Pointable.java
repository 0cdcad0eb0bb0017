/*
 * Stand-in for the Leap Motion SDK (see README.md), written from this project's calls: the SDK's
 * jar, native libraries and device service cannot be had here.
 */
package com.leapmotion.leap;

/**
 * A finger or tool seen by the device.
 */
public class Pointable {
    private final Vector tipPosition;
    private final Vector direction;

    Pointable(Vector tipPosition, Vector direction) {
        this.tipPosition = tipPosition;
        this.direction = direction;
    }

    public Vector tipPosition() {
        return tipPosition;
    }

    public Vector direction() {
        return direction;
    }
}
