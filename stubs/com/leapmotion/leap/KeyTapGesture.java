/*
 * Stand-in for the Leap Motion SDK (see README.md), written from this project's calls: the SDK's
 * jar, native libraries and device service cannot be had here.
 */
package com.leapmotion.leap;

/**
 * A finger tapping downward, as on a key.
 */
public class KeyTapGesture extends Gesture {
    KeyTapGesture() {
        super(Type.TYPE_KEY_TAP);
    }
}
