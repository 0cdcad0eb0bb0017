/*
 * Stand-in for the Leap Motion SDK (see README.md), written from this project's calls: the SDK's
 * jar, native libraries and device service cannot be had here.
 */
package com.leapmotion.leap;

/**
 * A finger tapping forward, towards the screen.
 */
public class ScreenTapGesture extends Gesture {
    ScreenTapGesture() {
        super(Type.TYPE_SCREEN_TAP);
    }
}
