/*
 * Stand-in for the Leap Motion SDK (see README.md), written from this project's calls: the SDK's
 * jar, native libraries and device service cannot be had here.
 */
package com.leapmotion.leap;

/**
 * Receives the calls of a Controller it is added to; every call does nothing until overridden.
 */
public class Listener {
    public void onInit(Controller controller) {}

    public void onConnect(Controller controller) {}

    public void onExit(Controller controller) {}

    public void onFrame(Controller controller) {}
}
