package com.pribevo.leapmotion.controller;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

/**
 * Listener to generate the action(s) to execute.
 */
public class InputKeyEventListener implements KeyEventDispatcher {
    private LeapMotionController controller;
    private String message;
    private JOptionPane optionPane;
    /**
     * Presses and releases are counted since initialize. Equal counts mean no key is held.
     */
    private int numberPressed;
    private int numberReleased;
    /** The last key pressed, until a key is released */
    private int lastPressed;

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        String newAction = controller.getNewAction();
        // A release or typed key left from before the dialog opened is neither shown nor counted.
        if (newAction == null && e.getID() != KeyEvent.KEY_PRESSED) {
            return true;
        }
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            // A held key repeats its press: only the first one is recorded.
            if (numberPressed > numberReleased && e.getKeyCode() == lastPressed) {
                return true;
            }
            lastPressed = e.getKeyCode();
            // When every pressed key has been released, the next press starts a new chord after ",
            // ". Otherwise it joins the held chord with " + ". For example, A down, B down, both
            // up, then C down gives "A + B, C".
            if ((numberPressed > 0) && numberPressed == numberReleased) {
                newAction += ", ";
            } else if (newAction != null) {
                newAction += " + ";
            } else {
                newAction = "";
            }
            newAction += ScreenAction.getKeyString(e.getKeyCode(), KeyEvent.class);
            numberPressed++;
        } else if (e.getID() == KeyEvent.KEY_RELEASED) {
            lastPressed = KeyEvent.VK_UNDEFINED;
            numberReleased++;
        }
        optionPane.setMessage(message + newAction.replaceAll("VK_", "") + "\n \n");
        controller.setNewAction(newAction);
        // Returning true stops further dispatch, so while the New Action dialog is open, focused
        // components never receive the key event.
        return true;
    }

    /**
     * Initialize the listener.
     *
     * @param controller the controller (context of the application)
     * @param message the message shown above the typed shortcut
     * @param optionPane the option pane displaying the typed shortcut
     */
    public void initialize(LeapMotionController controller, String message, JOptionPane optionPane) {
        this.controller = controller;
        this.message = message;
        this.optionPane = optionPane;
        numberPressed = 0;
        numberReleased = 0;
    }
}
