/*
 * Drives the LeapMotionController window with a Robot and Swing calls, then checks labels, menu
 * items and the settings read back from the configuration file. Each test first writes its
 * configuration with configure and opens the window with open. Afterwards close disposes every
 * window, stopping listening first. Keys go through the real input queue, so a window or dialog
 * must hold the focus before type runs; focused and focus wait for that. pipeFeed runs before any
 * Controller reads standard input, so feed lines reach the listener.
 */
package com.pribevo.leapmotion.controller;

import static com.pribevo.leapmotion.controller.Gui.await;
import static com.pribevo.leapmotion.controller.Gui.click;
import static com.pribevo.leapmotion.controller.Gui.dialog;
import static com.pribevo.leapmotion.controller.Gui.feed;
import static com.pribevo.leapmotion.controller.Gui.find;
import static com.pribevo.leapmotion.controller.Gui.pressed;
import static com.pribevo.leapmotion.controller.Gui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the main window, driven as a user does; Exit is left out as it ends the JVM.
 */
public class LeapMotionControllerTest {
    /**
     * The Robot constructor can throw AWTException, hence the constructor's throws clause.
     */
    private final Robot robot = new Robot();
    private LeapMotionController window;

    public LeapMotionControllerTest() throws Exception {
        // 20 ms after each Robot event leaves the event queue time between a press and its
        // release.
        robot.setAutoDelay(20);
    }

    @BeforeClass
    public static void pipeFeed() throws Exception {
        Gui.pipeFeed();
    }

    /** Writes the defaults, with show_explanation false and the given key/value pairs. */
    private static void configure(String... settings) {
        Properties configuration = Configuration.setDefault();
        configuration.setProperty(Configuration.SHOW_EXPLANATION, "false");
        // Settings are read as key, value pairs after show_explanation is set, so a pair can
        // override it, as in the first test; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2) {
            configuration.setProperty(settings[i], settings[i + 1]);
        }
        Configuration.writeConfiguration(configuration);
    }

    private static String setting(String key) {
        // Reads the file again on each call, so assertions see what the window wrote rather than a
        // copy in memory.
        return Configuration.readConfiguration().getProperty(key);
    }

    private void open() throws Exception {
        // The window is built on the Swing thread, and invokeAndWait returns only once the
        // constructor is done.
        SwingUtilities.invokeAndWait(() -> window = new LeapMotionController());
        await(window::isFocused);
    }

    /** Without a window manager a closed dialog may keep the focus: click the window, as a user does. */
    private void focus() throws Exception {
        // The click is retried every 50 ms until the window has focus, up to the 5 s limit of
        // await.
        await(() -> {
            if (!window.isFocused()) {
                Point title = window.getLocationOnScreen();
                // A point 450 px right of and 50 px below the window's top-left corner.
                robot.mouseMove(title.x + 450, title.y + 50);
                robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
                SwingUtilities.invokeLater(window::requestFocus);
                robot.waitForIdle();
            }
            return window.isFocused();
        });
    }

    private JButton button() {
        // The first JButton of a depth-first search of the window; the tests treat it as the
        // start/stop button.
        return find(window, JButton.class, b -> true);
    }

    private JMenuItem item(int menu, int index) {
        // Items are found by position, so reordering the menus or their items breaks the tests:
        // menu 0 holds listening and autostart, menu 1 the screen settings, menu 2 help and reset.
        return window.getJMenuBar().getMenu(menu).getItem(index);
    }

    private JLabel binding(String command) {
        // A binding label is found by its component name, which equals its configuration key.
        return find(window, JLabel.class, l -> command.equals(l.getName()));
    }

    /**
     * Clicks a binding and picks a choice of the "Choose your action" dialog with Enter, whose
     * release reaches the next dialog.
     */
    private void choose(JLabel label, String choice) throws Exception {
        // A synthetic single click dispatched on the Swing thread; invokeLater keeps the test
        // thread free while the modal dialog is open.
        SwingUtilities.invokeLater(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        JDialog dialog = focused("Choose your action");
        // invokeAndWait makes sure the choice is selected before Enter is pressed.
        SwingUtilities.invokeAndWait(() -> find(dialog, JComboBox.class, c -> true).setSelectedItem(choice));
        type(robot, KeyEvent.VK_ENTER);
    }

    private static JDialog focused(String title) throws Exception {
        JDialog shown = dialog(title);
        // Keys typed before the dialog has focus would go to another window.
        await(shown::isFocused);
        return shown;
    }

    /** Types a shortcut in a new New Action dialog. */
    private JDialog typeShortcut(int... keys) throws Exception {
        JDialog dialog = focused("New Action");
        // With no keys this types nothing and only waits for the queue to be idle.
        type(robot, keys);
        return dialog;
    }

    @After
    public void close() throws Exception {
        // Runs on the Swing thread, so buttons are read and windows disposed there.
        SwingUtilities.invokeAndWait(() -> {
            for (Window shown : Window.getWindows()) {
                if (shown instanceof LeapMotionController && shown.isShowing()) {
                    window = (LeapMotionController) shown;
                    // Listening is stopped before the window is disposed, so it does not go on
                    // into the next test.
                    if ("Stop listening".equals(button().getText())) {
                        button().doClick();
                    }
                }
                // Dialogs and any other window left over are disposed as well.
                shown.dispose();
            }
        });
    }

    @Test
    public void listeningFollowsButtonMenuAndShiftSpace() throws Exception {
        // show_explanation true makes Start listening open the Calibration dialog.
        configure(Configuration.SHOW_EXPLANATION, "true");
        open();
        click(window, "Start listening");
        click(dialog("Calibration"), "Ok, don't show again.");
        await(() -> "Stop listening".equals(button().getText()));
        assertEquals("Stop listening", item(0, 0).getText());
        assertEquals("false", setting(Configuration.SHOW_EXPLANATION));

        // The menu item toggles the same state as the button, and both texts follow it.
        SwingUtilities.invokeAndWait(item(0, 0)::doClick);
        // The window must hold focus for the Robot's Shift+Space to reach it.
        focus();
        assertEquals("Start listening", button().getText());
        assertEquals("Start listening", item(0, 0).getText());

        type(robot, KeyEvent.VK_SHIFT, KeyEvent.VK_SPACE);
        await(() -> "Stop listening".equals(button().getText()));
    }

    @Test
    public void typedShortcutIsStoredUsedAtOnceAndLeavesTheWindowKeys() throws Exception {
        configure();
        open();
        // Listening is turned on so the keytap frame below is acted on.
        SwingUtilities.invokeAndWait(button()::doClick);
        JLabel label = binding(Configuration.COMMAND_KEY_TAP);
        choose(label, "Change the action");
        // The label shows CONTROL + C while the file stores VK_CONTROL + VK_C.
        click(typeShortcut(KeyEvent.VK_CONTROL, KeyEvent.VK_C), "Ok");
        await(() -> "CONTROL + C".equals(label.getText()));
        assertEquals("VK_CONTROL + VK_C", setting(Configuration.COMMAND_KEY_TAP));

        focus();
        // Cleared here so only the presses caused by the keytap frame are counted.
        pressed.clear();
        feed("keytap");
        await(() -> pressed.size() >= 2);
        // The exact list: Control then C, with no other press recorded.
        assertEquals(Arrays.asList(KeyEvent.VK_CONTROL, KeyEvent.VK_C), pressed);

        // The window's own shortcut still works once the New Action dialog is closed.
        type(robot, KeyEvent.VK_SHIFT, KeyEvent.VK_SPACE);
        // Listening was on, so Shift+Space turning it off shows that the shortcut still reaches
        // the window.
        await(() -> "Start listening".equals(button().getText()));

        choose(label, "No action");
        await(() -> "NO ACTION".equals(label.getText()));
        // No action is stored as an empty string and shown as NO ACTION.
        assertEquals("", setting(Configuration.COMMAND_KEY_TAP));
    }

    @Test
    public void newActionResetStartsOverAndCancelKeepsTheBinding() throws Exception {
        configure();
        open();
        JLabel label = binding(Configuration.COMMAND_SWIPE_UP);
        choose(label, "Change the action");
        JDialog first = typeShortcut(KeyEvent.VK_A);
        // Reset closes the first dialog, and a new New Action dialog is expected to open.
        click(first, "Reset");
        await(() -> !first.isShowing());
        // A key held for a second repeats its press.
        JDialog second = typeShortcut();
        robot.keyPress(KeyEvent.VK_B);
        Thread.sleep(1000);
        robot.keyRelease(KeyEvent.VK_B);
        type(robot, KeyEvent.VK_C);
        click(second, "Ok");
        await(() -> "B, C".equals(label.getText()));
        // The held B appears once, however many times it repeated.
        assertEquals("VK_B, VK_C", setting(Configuration.COMMAND_SWIPE_UP));

        choose(label, "Change the action");
        JDialog cancelled = typeShortcut(KeyEvent.VK_C);
        // Cancel leaves both the label and the stored setting as they were.
        click(cancelled, "Cancel");
        await(() -> !cancelled.isShowing());
        assertEquals("B, C", label.getText());
        assertEquals("VK_B, VK_C", setting(Configuration.COMMAND_SWIPE_UP));
    }

    @Test
    public void screenSettingsAreStoredAndEnableTheLayoutItems() throws Exception {
        configure();
        open();
        // Items 3, 4 and 6 of menu 1 are disabled while one screen is set; item 1 sets two screens
        // and item 0 sets one.
        assertFalse(item(1, 3).isEnabled());
        SwingUtilities.invokeAndWait(item(1, 1)::doClick);
        assertEquals("true", setting(Configuration.TWO_SCREENS));
        assertTrue(item(1, 3).isEnabled() && item(1, 4).isEnabled() && item(1, 6).isEnabled());

        // Item 4 sets screens_vertical and item 6 sets screens_master_after, as the next
        // assertions check.
        SwingUtilities.invokeAndWait(item(1, 4)::doClick);
        SwingUtilities.invokeAndWait(item(1, 6)::doClick);
        assertEquals("true", setting(Configuration.SCREENS_VERTICAL));
        assertEquals("true", setting(Configuration.SCREENS_MASTER_AFTER));

        SwingUtilities.invokeAndWait(item(1, 0)::doClick);
        assertEquals("false", setting(Configuration.TWO_SCREENS));
        assertFalse(item(1, 3).isEnabled() || item(1, 4).isEnabled() || item(1, 6).isEnabled());
    }

    @Test
    public void autostartListensAtTheNextStart() throws Exception {
        configure();
        open();
        SwingUtilities.invokeAndWait(item(0, 1)::doClick);
        assertEquals("true", setting(Configuration.AUTORUN));
        // Disposing and opening again makes the new window read the autorun setting from the file.
        SwingUtilities.invokeAndWait(window::dispose);

        open();
        assertEquals("Stop listening", button().getText());
        // Stopping here leaves nothing listening for close.
        SwingUtilities.invokeAndWait(button()::doClick);
        assertEquals("Start listening", button().getText());
    }

    @Test
    public void resetWritesTheDefaultsInANewWindow() throws Exception {
        // An empty screen tap binding, so that the reset has a non-default value to restore.
        configure(Configuration.COMMAND_SCREEN_TAP, "");
        open();
        assertEquals("NO ACTION", binding(Configuration.COMMAND_SCREEN_TAP).getText());
        LeapMotionController old = window;
        // invokeLater, because the reset disposes this window and opens a new one; the test then
        // waits for both.
        SwingUtilities.invokeLater(item(2, 1)::doClick);
        await(() -> !old.isDisplayable());
        window = (LeapMotionController) await(() -> Arrays.stream(Window.getWindows())
            .filter(w -> w instanceof LeapMotionController && w.isShowing()).findFirst().orElse(null));
        assertEquals("CLICK", binding(Configuration.COMMAND_SCREEN_TAP).getText());
        assertEquals("CLICK", setting(Configuration.COMMAND_SCREEN_TAP));
        // Reset writes the full defaults, undoing the show_explanation false written by configure.
        assertEquals("true", setting(Configuration.SHOW_EXPLANATION));
    }

    @Test
    public void helpContentsOnF1AndAboutOpen() throws Exception {
        configure();
        open();
        assertEquals("Help contents", item(2, 0).getText());
        // F1 opens the dialog titled About.
        type(robot, KeyEvent.VK_F1);
        JDialog help = dialog("About");
        click(help, "OK");
        await(() -> !help.isShowing());

        // invokeLater, because the modal About dialog would block invokeAndWait.
        SwingUtilities.invokeLater(item(2, 2)::doClick);
        assertNotNull(dialog("About"));
    }
}
