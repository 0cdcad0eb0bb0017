/*
 * Stand-in for the Leap Motion SDK (see README.md), written from this project's calls: the SDK's
 * jar, native libraries and device service cannot be had here.
 */
package com.leapmotion.leap;

/**
 * A finger drawing a circle: the pointable's direction and the circle's normal tell its way.
 */
public class CircleGesture extends Gesture {
    private final Pointable pointable;
    private final Vector normal;

    CircleGesture(Pointable pointable, Vector normal) {
        super(Type.TYPE_CIRCLE);
        this.pointable = pointable;
        this.normal = normal;
    }

    public Pointable pointable() {
        return pointable;
    }

    public Vector normal() {
        return normal;
    }
}
