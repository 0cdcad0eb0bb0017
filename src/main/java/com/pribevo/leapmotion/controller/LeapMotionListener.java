/*
 * Passes the frames of a Leap Controller on to a ScreenAction: the pointer follows the average
 * fingertip position, and each gesture goes to the ScreenAction method for its type.
 * Controller.addListener calls onInit and then onConnect, so listening turns true and the four
 * gesture types are enabled before any frame arrives. removeListener calls onExit, which clears
 * the flag. The feed thread calls onFrame after it has stored the frame that frame() returns.
 */
package com.pribevo.leapmotion.controller;

import com.leapmotion.leap.CircleGesture;
import com.leapmotion.leap.Controller;
import com.leapmotion.leap.Frame;
import com.leapmotion.leap.Gesture;
import com.leapmotion.leap.KeyTapGesture;
import com.leapmotion.leap.Listener;
import com.leapmotion.leap.Pointable;
import com.leapmotion.leap.ScreenTapGesture;
import com.leapmotion.leap.SwipeGesture;
import com.leapmotion.leap.Vector;

import java.util.List;

/**
 * Passes the frames of the Leap controller it is added to on to the ScreenAction.
 */
public class LeapMotionListener extends Listener {
    /**
     * Receives every pointer move and gesture; it is called on the thread that delivers frames.
     */
    private final ScreenAction screen;

    /** True from the moment a controller adds this listener until it removes it */
    private boolean listening;

    public LeapMotionListener(ScreenAction screen) {
        this.screen = screen;
    }

    public boolean isListening() {
        return listening;
    }

    @Override
    public void onInit(Controller controller) {
        listening = true;
    }

    @Override
    public void onConnect(Controller controller) {
        // Controller.frame() keeps only the gestures of enabled types, so without these calls
        // onFrame would see no gestures at all; each controller keeps its own set.
        controller.enableGesture(Gesture.Type.TYPE_CIRCLE);
        controller.enableGesture(Gesture.Type.TYPE_SWIPE);
        controller.enableGesture(Gesture.Type.TYPE_SCREEN_TAP);
        controller.enableGesture(Gesture.Type.TYPE_KEY_TAP);
    }

    @Override
    public void onExit(Controller controller) {
        listening = false;
    }

    @Override
    public void onFrame(Controller controller) {
        Frame frame = controller.frame();

        // The mouse follows the average position of the finger tips
        List<Pointable> fingers = frame.fingers();
        // With no fingers the pointer is left where it is; dividing the zero sum by a size of 0
        // would give NaN coordinates.
        if (!fingers.isEmpty()) {
            Vector sum = new Vector(0, 0, 0);
            for (Pointable finger : fingers) {
                sum = sum.plus(finger.tipPosition());
            }
            // Example: tips (40, 250, 0) and (60, 250, 0) sum to (100, 500, 0), and divided by 2
            // give (50, 250, 0); the frame's timestamp is in microseconds.
            screen.mouseMove(sum.divide(fingers.size()), frame.timestamp());
        }

        for (Gesture gesture : frame.gestures()) {
            // Each cast holds because a gesture's type is fixed by the subclass that built it;
            // there is no default, since all four types are handled.
            switch (gesture.type()) {
                case TYPE_CIRCLE:
                    screen.onCircle((CircleGesture) gesture);
                    break;
                case TYPE_SWIPE:
                    screen.onSwipe((SwipeGesture) gesture);
                    break;
                case TYPE_SCREEN_TAP:
                    screen.onScreenTap((ScreenTapGesture) gesture);
                    break;
                case TYPE_KEY_TAP:
                    screen.onKeyTap((KeyTapGesture) gesture);
                    break;
            }
        }
    }
}
