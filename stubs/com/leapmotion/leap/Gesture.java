/*
 * Stand-in for the Leap Motion SDK (see README.md), written from this project's calls: the SDK's
 * jar, native libraries and device service cannot be had here.
 */
package com.leapmotion.leap;

/**
 * A movement recognised by the device; a Controller reports only the types enabled on it.
 */
public class Gesture {
    public enum Type {
        TYPE_CIRCLE, TYPE_SWIPE, TYPE_SCREEN_TAP, TYPE_KEY_TAP
    }

    private final Type type;

    Gesture(Type type) {
        this.type = type;
    }

    public Type type() {
        return type;
    }
}
