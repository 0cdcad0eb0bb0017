/*
 * Sends feed lines through a Controller to LeapMotionListener and ScreenAction, then checks the
 * pointer position, the clicks and the key presses that result. A borderless frame covering the
 * screen keeps the focus, so an AWT listener records clicks and Gui records presses in a window of
 * this program. The setup feeds three positions, then waits past the calibration time; the
 * expected pointer positions rely on those bounds. The lists are static and cleared before each
 * test, and a single controller and listener serve all tests.
 */
package com.pribevo.leapmotion.controller;

import static com.pribevo.leapmotion.controller.Gui.await;
import static com.pribevo.leapmotion.controller.Gui.feed;
import static com.pribevo.leapmotion.controller.Gui.pressed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.leapmotion.leap.Controller;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Frames of the feed through LeapMotionListener and ScreenAction to the pointer and keyboard, as
 * seen by a window covering the screen.
 */
public class LeapMotionListenerTest {
    /**
     * Screen locations of the mouse clicks seen in this program's windows.
     */
    private static final List<Point> clicks = new CopyOnWriteArrayList<>();
    private static final AWTEventListener mouse = e -> {
        if (e.getID() == MouseEvent.MOUSE_CLICKED) {
            clicks.add(((MouseEvent) e).getLocationOnScreen());
        }
    };
    /**
     * Expected pointer positions are fractions of this size.
     */
    private static final Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
    private static JFrame window;
    private static Controller controller;
    private static LeapMotionListener listener;

    @BeforeClass
    public static void startListeningAndCalibrate() throws Exception {
        Gui.pipeFeed();
        Properties configuration = Configuration.setDefault();
        // A comma separates steps and + joins keys pressed together: Shift+A, then B.
        configuration.setProperty(Configuration.COMMAND_SWIPE_TO_RIGHT, "VK_SHIFT + VK_A, VK_B");
        configuration.setProperty(Configuration.COMMAND_SWIPE_UP, "VK_E");
        configuration.setProperty(Configuration.COMMAND_CIRCLE_CLOCKWISE, "VK_C");
        configuration.setProperty(Configuration.COMMAND_CIRCLE_COUNTERCLOCKWISE, "VK_D");
        // The key tap is bound to an empty string, as used by emptyBindingDoesNothing.
        configuration.setProperty(Configuration.COMMAND_KEY_TAP, "");
        SwingUtilities.invokeAndWait(() -> {
            window = new JFrame();
            window.setUndecorated(true);
            // Covering the whole screen makes every click land in a window of this program.
            window.setBounds(0, 0, size.width, size.height);
            window.setVisible(true);
        });
        await(window::isFocused);
        Toolkit.getDefaultToolkit().addAWTEventListener(mouse, AWTEvent.MOUSE_EVENT_MASK);

        // The configuration goes straight to ScreenAction and is not written to the file.
        listener = new LeapMotionListener(new ScreenAction(configuration));
        controller = new Controller();
        controller.addListener(listener);
        // addListener calls onInit at once, so the flag is already true.
        assertTrue(listener.isListening());
        // Calibration: the bounds grow to x -100..100 and y 50..250 within 5 s.
        feed("fingers 0 150 0");
        feed("fingers -100 50 0");
        feed("fingers 100 250 0");
        // 5.5 s is past the 5 s calibration window.
        Thread.sleep(5500);
    }

    @AfterClass
    public static void stopListening() throws Exception {
        controller.removeListener(listener);
        Toolkit.getDefaultToolkit().removeAWTEventListener(mouse);
        SwingUtilities.invokeAndWait(window::dispose);
    }

    @Before
    public void clear() {
        pressed.clear();
        clicks.clear();
    }

    @Test
    public void pointerFollowsTheAverageFingertip() throws Exception {
        // At the top of the bounds the pointer is not accelerated: x 50 is 3/4 of the width.
        Point expected = new Point(Math.round(size.width * 0.75f), 0);
        // The tips average to (50, 250, 0): x is (50 + 100) / 200 = 0.75 of the width, and y 250,
        // the top bound, gives row 0.
        feed("fingers 40 250 0 60 250 0");
        await(() -> expected.equals(MouseInfo.getPointerInfo().getLocation()));
    }

    @Test
    public void clickGoesWhereThePointerStayed() throws Exception {
        // x -50 maps to (-50 + 100) / 200 = 0.25 of the width.
        feed("fingers -50 250 0");
        // The pointer stays there for 1.3 s before it moves to x 50, and the tap is expected to
        // click at the spot where it stayed.
        Thread.sleep(1300);
        feed("fingers -50 250 0");
        feed("fingers 50 250 0");
        feed("screentap");
        assertEquals(new Point(Math.round(size.width * 0.25f), 0), await(() -> clicks.isEmpty()? null : clicks.get(0)));
    }

    @Test
    public void gesturesPressTheirKeysAtMostOnceASecond() throws Exception {
        // A direction mostly along +x is a swipe to the right; the second swipe within a second
        // adds no presses.
        feed("swipe 1 0.2 0");
        feed("swipe 1 0.2 0");
        // The finger's direction is 63 degrees from the normal: clockwise.
        feed("circle 0 0 1 0 2 1");
        await(() -> pressed.size() >= 4);
        // The extra wait would catch any presses that came late.
        Thread.sleep(300);
        assertEquals(Arrays.asList(KeyEvent.VK_SHIFT, KeyEvent.VK_A, KeyEvent.VK_B, KeyEvent.VK_C), pressed);

        pressed.clear();
        // One second has passed, so the gestures below may press their keys again.
        Thread.sleep(1000);
        // The direction (0, 0, -1) is at 180 degrees from the normal (0, 0, 1): counterclockwise,
        // bound to D.
        feed("circle 0 0 1 0 0 -1");
        // A direction mostly along +y is a swipe up, bound to E.
        feed("swipe 0.2 1 0");
        await(() -> pressed.size() >= 2);
        assertEquals(Arrays.asList(KeyEvent.VK_D, KeyEvent.VK_E), pressed);
    }

    @Test
    public void emptyBindingDoesNothing() throws Exception {
        // The key tap is bound to an empty string, so no key and no click is expected.
        feed("keytap");
        Thread.sleep(500);
        assertTrue(pressed.isEmpty());
        assertTrue(clicks.isEmpty());
    }
}
