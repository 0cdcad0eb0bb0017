package com.pribevo.leapmotion.controller;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test helpers: the Leap feed (standard input of the stand-in controller), the keys pressed in this
 * program's windows and the windows on screen.
 */
final class Gui {
    private static PipedOutputStream feed;

    /** Key codes pressed in any window of the program */
    static final List<Integer> pressed = new CopyOnWriteArrayList<>();

    static {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                pressed.add(e.getKeyCode());
            }
            return false;
        });
    }

    private Gui() {}

    /** Makes a pipe standard input: call it before the stand-in controller starts reading it. */
    static synchronized void pipeFeed() throws IOException {
        if (feed == null) {
            feed = new PipedOutputStream();
            System.setIn(new PipedInputStream(feed, 1 << 16));
        }
    }

    /** Sends one frame line to every listening controller. */
    static void feed(String line) throws IOException {
        feed.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        feed.flush();
    }

    /** Waits up to 5 s for a value that is neither null nor false. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Timed out");
    }

    static JDialog dialog(String title) throws InterruptedException {
        return await(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    return (JDialog) window;
                }
            }
            return null;
        });
    }

    static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && test.test(type.cast(component))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a button by its text later on the Swing thread, as a modal dialog may open. */
    static void click(Container container, String text) {
        AbstractButton button = find(container, AbstractButton.class, b -> text.equals(b.getText()));
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Presses the keys together, then releases them in reverse order. */
    static void type(Robot robot, int... keys) {
        for (int key : keys) {
            robot.keyPress(key);
        }
        for (int i = keys.length - 1; i >= 0; i--) {
            robot.keyRelease(keys[i]);
        }
        robot.waitForIdle();
    }
}
