/*
 * Builds the main Swing window, which shows one row per gesture with its configured command, plus
 * menus for listening, screen layout, help and reset. It starts or stops a gesture listener on a
 * Leap Motion Controller. The configuration is loaded when the instance is created and is shared
 * with ScreenAction. Every change goes through applyConfiguration, which saves the file and pushes
 * the Properties to ScreenAction. Clicking a row opens a choice dialog. "Change the action" opens
 * a modal dialog while InputKeyEventListener, registered as a global key dispatcher, builds the
 * shortcut in newAction through getNewAction and setNewAction. The result is stored under the
 * row's property key.
 */
package com.pribevo.leapmotion.controller;

import com.leapmotion.leap.Controller;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class LeapMotionController extends JFrame implements ActionListener, MouseListener {
    private static final long serialVersionUID = 6071336279933434523L;

    /** Action type to toggle the listening flag */
    private static final String COMMAND_TOGGLE_LISTENING = "COMMAND_TOGGLE_LISTENING";

    /** Action type to exist the JFrame */
    private static final String COMMAND_EXIT = "COMMAND_EXIT";

    /** Action type to show about pop up */
    private static final String COMMAND_ABOUT = "COMMAND_ABOUT";

    /** Action type to show help pop up */
    private static final String COMMAND_HELP = "COMMAND_HELP";

    /** Action type to reset configuration */
    private static final String COMMAND_RESET = "COMMAND_RESET";

    /** Action type to change configuration of the controller */
    private static final String COMMAND_SCREEN_CONFIG = "COMMAND_SCREEN_CONFIG";

    /** Resource with background image */
    private static final String RESOURCE_BACKGROUND_PNG = "background.png";

    /** Resource with explanations image */
    private static final String RESOURCE_EXPLANATIONS_PNG = "explanations.png";

    /** Resource with the about image */
    private static final String RESOURCE_PRIBEVO_PNG = "pribevo.png";

    /** Application name */
    private static final String TITLE = "Mouse Motion Controller";

    /** Label "one screen" menu item (configuration) */
    private static final String MENU_CONFIG_SINGLE_SCREEN = "Single screen";

    /** Label "multiple screen" menu item (configuration) */
    private static final String MENU_CONFIG_MULTIPLE_SCREENS = "Multiple screens";

    /** Label "horizontal" menu item (configuration) */
    private static final String MENU_CONFIG_HORIZONTAL = "Horizontal";

    /** Label "vertical" menu item (configuration) */
    private static final String MENU_CONFIG_VERTICAL = "Vertical";

    /** Label "previous master screen position" menu item (configuration) */
    private static final String MENU_CONFIG_MASTER_AFTER = "Is master screen after?";

    /** Label "autostart" menu item (configuration) */
    private static final String MENU_CONFIG_AUTOSTART = "Autostart";

    /** Leap motion controller */
    private final Controller controller;

    /** Configuration of the program */
    private Properties configuration = Configuration.readConfiguration();

    /** Leap motion listener */
    private LeapMotionListener listener;

    /** Indicate if the explantion popup has been showed once */
    private boolean explanationShowed;

    /** Launcher of all actions on the machine */
    private ScreenAction screen;

    /** Configuration menu item */
    private JMenu configurationMenu;

    /** Start listening menu item or button */
    private JMenuItem startListeningMenu;
    /**
     * The menu item and this button share one action command, and actionPerformed keeps both texts
     * in step.
     */
    private JButton startListeningButton;

    /** New action sent by user (command to execute the action) */
    private String newAction;

    /** Listener on keyboard */
    private InputKeyEventListener inputKeyEvent;

    /**
     * Constructor.
     */
    public LeapMotionController() {
        super(TITLE);

        // Created outside the try block, so the final field is set even when ScreenAction
        // construction throws.
        controller = new Controller();

        try {
            // If this throws AWTException, the rest of the setup, including building and showing
            // the window, is skipped and only the trace is printed.
            screen = new ScreenAction(configuration);
            listener = new LeapMotionListener(screen);

            setDefaultCloseOperation(EXIT_ON_CLOSE);
            constructView();
            pack();
            // Called after pack(), so the packed size is replaced by a fixed 650x400.
            setSize(650, 400);
            setResizable(false);
            setLocationRelativeTo(null);
            setVisible(true);

            // Closing the window detaches the listener before EXIT_ON_CLOSE ends the program.
            // COMMAND_EXIT reaches this same path by posting a WINDOW_CLOSING event.
            addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    stopListener();
                }

            });

            // This runs after setVisible, so the calibration dialog has a visible parent.
            // getContent and setMenu already labelled the controls "Stop listening" from this same
            // flag.
            if (Boolean.parseBoolean(configuration.getProperty(Configuration.AUTORUN))) {
                startListener();
            }
        } catch (AWTException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the main window.
     *
     * @param args unused.
     */
    public static void main(String[] args) {
        // The window is built on the event dispatch thread.
        SwingUtilities.invokeLater(LeapMotionController::new);
    }

    /**
     * Start the listener and show the calibration explanation once.
     */
    private void startListener() {
        // The listener is attached before the calibration dialog, whatever the user answers in it.
        controller.addListener(listener);
        // The dialog appears at most once per run because of explanationShowed. It never appears
        // again once "don't show again" has been saved as false.
        if (Boolean.parseBoolean(configuration.getProperty(Configuration.SHOW_EXPLANATION)) && !explanationShowed) {
            try {
                Object[] options = {"Ok", "Ok, don't show again."};
                // showOptionDialog returns the index of the chosen option. Index 1, the second
                // button, equals NO_OPTION. Closing the dialog returns CLOSED_OPTION (-1), which
                // is handled like "Ok".
                int n = JOptionPane.showOptionDialog(this,
                    "As soon as your hand is detected,\nthe controller calibrates itself.\n \nMake small movements for 5 seconds\n(demiliting the bounds used to control the mouse).",
                    "Calibration", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                    new ImageIcon(ImageIO.read(new File(RESOURCE_EXPLANATIONS_PNG))), options, options[0]);
                if (n == JOptionPane.NO_OPTION) {
                    configuration.setProperty(Configuration.SHOW_EXPLANATION, "false");
                    Configuration.writeConfiguration(configuration);
                }
            } catch (Exception e) {}
            // This is set even when reading the image failed and no dialog appeared, so the
            // explanation is not retried during this run.
            explanationShowed = true;
        }
    }

    /**
     * Stop the listener.
     */
    private void stopListener() {
        controller.removeListener(listener);
    }

    /**
     * Construct the UI.
     */
    private void constructView() {
        JPanel contentPane = new JPanel(new BorderLayout());
        // The UIManager defaults, including menu fonts, are set here before setMenu creates its
        // items, so those items pick up the fonts.
        setBackground(contentPane);
        setMenu();
        contentPane.add(getContent(), BorderLayout.CENTER);
        setContentPane(contentPane);
    }

    /**
     * Constructs the content panel.
     *
     * @return the content panel.
     */
    private JComponent getContent() {
        // Main panel
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(18, 30, 0, 0));
        content.setBackground(Color.WHITE);

        // Title
        JLabel title = new JLabel(TITLE);
        title.setFont(new Font("Serif", Font.BOLD, 24));
        content.add(title, BorderLayout.NORTH);

        // Command labels & fields
        JLabel[] textFields = new JLabel[8]; // 8 is number of commands to configure
        // Both arrays must hold one slot per addCommandField call below. A ninth call with index 8
        // would throw ArrayIndexOutOfBoundsException.
        JLabel[] labels = new JLabel[8];
        int i = 0;
        // Each call stores the Configuration key as the value label's name, which mouseClicked
        // later uses to save the new command.
        addCommandField("Circle clockwise", Configuration.COMMAND_CIRCLE_CLOCKWISE, textFields, labels, i++);
        addCommandField("Circle counterclockwise", Configuration.COMMAND_CIRCLE_COUNTERCLOCKWISE, textFields, labels, i++);
        addCommandField("Swipe to left", Configuration.COMMAND_SWIPE_TO_LEFT, textFields, labels, i++);
        addCommandField("Swipe to right", Configuration.COMMAND_SWIPE_TO_RIGHT, textFields, labels, i++);
        addCommandField("Swipe up", Configuration.COMMAND_SWIPE_UP, textFields, labels, i++);
        addCommandField("Swipe down", Configuration.COMMAND_SWIPE_DOWN, textFields, labels, i++);
        addCommandField("Screen tap", Configuration.COMMAND_SCREEN_TAP, textFields, labels, i++);
        addCommandField("Key tap", Configuration.COMMAND_KEY_TAP, textFields, labels, i++);
        JPanel textControlsPane = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        textControlsPane.setLayout(gridbag);
        addLabelTextRows(labels, textFields, gridbag, textControlsPane);
        content.add(textControlsPane, BorderLayout.WEST);

        // Start/stop button toggle
        boolean autorun = Boolean.parseBoolean(configuration.getProperty(Configuration.AUTORUN));
        // The initial text follows the autorun flag rather than the listener's state, matching the
        // constructor starting the listener when that flag is true.
        startListeningButton = new JButton(autorun? "Stop listening" : "Start listening");
        startListeningButton.setActionCommand(COMMAND_TOGGLE_LISTENING);
        startListeningButton.addActionListener(this);
        startListeningButton.setMargin(new Insets(7, 15, 7, 15));
        startListeningButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 100, 15, 100));
        buttonPanel.add(startListeningButton, BorderLayout.CENTER);
        content.add(buttonPanel, BorderLayout.PAGE_END);
        return content;
    }

    /**
     * Adds a command/label field.
     *
     * @param title the title of the field.
     * @param command the configured command for this field.
     * @param textFields the array receiving the created value field.
     * @param labels the array receiving the created label.
     * @param i the index of the field in both arrays.
     */
    private void addCommandField(String title, String command, JLabel[] textFields, JLabel[] labels, int i) {
        // Create text fields & labels
        JLabel textField = new JLabel();
        // The component name carries the property key for this gesture.
        textField.setName(command);
        JLabel textFieldLabel = new JLabel(title + " : ");
        textFieldLabel.setLabelFor(textField);
        textFields[i] = textField;
        labels[i] = textFieldLabel;

        // Set properties to fields
        String text = configuration.getProperty(command).replaceAll("VK_", "");
        if ("".equals(text)) {
            text = "NO ACTION";
        }
        textField.setText(text);
        textField.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // The frame handles clicks on the value label in mouseClicked. The other MouseListener
        // methods do nothing.
        textField.addMouseListener(this);
    }

    /**
     * Set background content for the UI.
     *
     * @param contentPane the content panel.
     */
    private void setBackground(JPanel contentPane) {
        // Set colors of UI
        UIManager.put("OptionPane.background", Color.WHITE);
        // These UIManager entries are global and apply to option panes and panels created later,
        // including the dialogs.
        UIManager.put("Panel.background", Color.WHITE);

        // Set menu fonts
        Font font = new Font("courier", Font.ITALIC, 13);
        UIManager.put("Menu.font", font);
        UIManager.put("MenuBar.font", font);
        UIManager.put("MenuItem.font", font);
        UIManager.put("RadioButtonMenuItem.font", font);
        UIManager.put("CheckBoxMenuItem.font", font);

        // Set background
        contentPane.setBackground(Color.WHITE);
        try {
            // Create the image label
            JLabel image = new JLabel();
            // The file is resolved against the working directory. If reading fails, the panel is
            // left without an image.
            image.setIcon(new ImageIcon(ImageIO.read(new File(RESOURCE_BACKGROUND_PNG))));
            contentPane.add(image, BorderLayout.EAST);
        } catch (IOException e) {}
    }

    /**
     * Set menu for the UI.
     */
    private void setMenu() {
        // Create properties
        boolean twoScreens = Boolean.parseBoolean(configuration.getProperty(Configuration.TWO_SCREENS));
        boolean autorun = Boolean.parseBoolean(configuration.getProperty(Configuration.AUTORUN));
        boolean screensVertical = Boolean.parseBoolean(configuration.getProperty(Configuration.SCREENS_VERTICAL));
        boolean screensMasterAfter = Boolean.parseBoolean(configuration.getProperty(Configuration.SCREENS_MASTER_AFTER));

        // Create menu
        JMenuBar menuBar = new JMenuBar();
        JMenu menu = new JMenu("Menu");
        menu.setMnemonic(KeyEvent.VK_M);
        menuBar.add(menu);

        // Menu -> Start/stop listener item
        JMenuItem menuItem = new JMenuItem(autorun? "Stop listening" : "Start listening");
        menu.add(menuItem);
        // Shift+Space toggles listening from the keyboard.
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, ActionEvent.SHIFT_MASK));
        menuItem.setActionCommand(COMMAND_TOGGLE_LISTENING);
        menuItem.addActionListener(this);
        // Kept so actionPerformed can update its text when listening is toggled.
        startListeningMenu = menuItem;

        // Menu -> Autostart
        menuItem = new JCheckBoxMenuItem(MENU_CONFIG_AUTOSTART, autorun);
        // The checkbox shares COMMAND_SCREEN_CONFIG with the layout items, and actionPerformed
        // tells them apart by their text.
        menuItem.setActionCommand(COMMAND_SCREEN_CONFIG);
        menuItem.addActionListener(this);
        menu.add(menuItem);

        // Menu -> Delimitor
        menu.addSeparator();

        // Menu -> Exit item
        menuItem = new JMenuItem("Exit");
        menu.add(menuItem);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, ActionEvent.ALT_MASK));
        menuItem.setActionCommand(COMMAND_EXIT);
        menuItem.addActionListener(this);

        // Configuration menu
        menu = new JMenu("Configuration");
        menu.setMnemonic(KeyEvent.VK_C);
        menuBar.add(menu);

        // Configuration -> One screen
        ButtonGroup group = new ButtonGroup();
        // The ButtonGroup makes the single-screen and multiple-screen items mutually exclusive.
        menuItem = new JRadioButtonMenuItem(MENU_CONFIG_SINGLE_SCREEN, !twoScreens);
        menuItem.setActionCommand(COMMAND_SCREEN_CONFIG);
        menuItem.addActionListener(this);
        group.add(menuItem);
        menu.add(menuItem);

        // Configuration -> Multiple screens
        menuItem = new JRadioButtonMenuItem(MENU_CONFIG_MULTIPLE_SCREENS, twoScreens);
        menuItem.setActionCommand(COMMAND_SCREEN_CONFIG);
        menuItem.addActionListener(this);
        group.add(menuItem);
        menu.add(menuItem);

        // Configuration -> Delimitor
        menu.addSeparator();

        // Configuration -> Screens horizontal
        group = new ButtonGroup();
        menuItem = new JRadioButtonMenuItem(MENU_CONFIG_HORIZONTAL, !screensVertical);
        // The layout items are enabled only in two-screen mode. actionPerformed toggles them by
        // their position in configurationMenu.
        menuItem.setEnabled(twoScreens);
        menuItem.setActionCommand(COMMAND_SCREEN_CONFIG);
        menuItem.addActionListener(this);
        group.add(menuItem);
        menu.add(menuItem);

        // Configuration -> Screens vertical
        menuItem = new JRadioButtonMenuItem(MENU_CONFIG_VERTICAL, screensVertical);
        menuItem.setEnabled(twoScreens);
        menuItem.setActionCommand(COMMAND_SCREEN_CONFIG);
        menuItem.addActionListener(this);
        group.add(menuItem);
        menu.add(menuItem);

        // Configuration -> Delimitor
        menu.addSeparator();

        // Configuration -> Screen master after
        menuItem = new JCheckBoxMenuItem(MENU_CONFIG_MASTER_AFTER, screensMasterAfter);
        menuItem.setEnabled(twoScreens);
        menuItem.setActionCommand(COMMAND_SCREEN_CONFIG);
        menuItem.addActionListener(this);
        menu.add(menuItem);
        // Item positions are 0 single, 1 multiple, 2 separator, 3 horizontal, 4 vertical, 5
        // separator, 6 master after. actionPerformed depends on this order.
        configurationMenu = menu;

        // Help menu
        menu = new JMenu("Help");
        menu.setMnemonic(KeyEvent.VK_H);
        menuBar.add(menu);

        // Help -> Help contents
        menuItem = new JMenuItem("Help contents");
        menu.add(menuItem);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        menuItem.setActionCommand(COMMAND_HELP);
        menuItem.addActionListener(this);

        // Help -> Reset
        menuItem = new JMenuItem("Reset config/commands");
        menu.add(menuItem);
        menuItem.setActionCommand(COMMAND_RESET);
        menuItem.addActionListener(this);

        // Help -> About
        menuItem = new JMenuItem("About");
        menu.add(menuItem);
        menuItem.setActionCommand(COMMAND_ABOUT);
        menuItem.addActionListener(this);
        setJMenuBar(menuBar);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        switch (event.getActionCommand()) {
            case COMMAND_TOGGLE_LISTENING:
                // The listener is started or stopped from its own state, and the labels are then
                // read back from that state so both controls show the same text.
                if (listener.isListening()) {
                    stopListener();
                } else {
                    startListener();
                }
                boolean isListening = listener.isListening();
                startListeningMenu.setText(isListening? "Stop listening" : "Start listening");
                startListeningButton.setText(isListening? "Stop listening" : "Start listening");
                break;
            case COMMAND_HELP:
                JOptionPane.showMessageDialog(this,
                    "This application has been created by Alex Sample\nfrom Samplesoft (http://samplesoft.example).\n ", "About",
                    JOptionPane.INFORMATION_MESSAGE, null);
                break;
            case COMMAND_ABOUT:
                try {
                    JOptionPane.showMessageDialog(this,
                        "This application has been created by Alex Sample\nfrom Samplesoft (http://samplesoft.example).\n ", "About",
                        JOptionPane.INFORMATION_MESSAGE, new ImageIcon(ImageIO.read(new File(RESOURCE_PRIBEVO_PNG))));
                } catch (Exception e) {}
                break;
            case COMMAND_SCREEN_CONFIG:
                // Only menu items are given this action command, so the source is a JMenuItem.
                JMenuItem source = (JMenuItem) event.getSource();
                // Items are matched by their displayed text, so the MENU_CONFIG_ constants double
                // as identifiers.
                if (MENU_CONFIG_AUTOSTART.equals(source.getText())) {
                    configuration.setProperty(Configuration.AUTORUN, Boolean.toString(source.isSelected()));
                    applyConfiguration();
                } else if (MENU_CONFIG_MASTER_AFTER.equals(source.getText())) {
                    configuration.setProperty(Configuration.SCREENS_MASTER_AFTER, Boolean.toString(source.isSelected()));
                    applyConfiguration();
                } else {
                    // Only the item that became selected saves a change. This check skips any
                    // radio item that is not selected.
                    if (source.isSelected()) {
                        if (MENU_CONFIG_HORIZONTAL.equals(source.getText())) {
                            configuration.setProperty(Configuration.SCREENS_VERTICAL, "false");
                        } else if (MENU_CONFIG_VERTICAL.equals(source.getText())) {
                            configuration.setProperty(Configuration.SCREENS_VERTICAL, "true");
                        } else {
                            // Reaching this branch means the source is the single-screen or
                            // multiple-screen item. twoScreens is true only for the
                            // multiple-screen item.
                            boolean twoScreens = MENU_CONFIG_MULTIPLE_SCREENS.equals(source.getText());
                            configuration.setProperty(Configuration.TWO_SCREENS, Boolean.toString(twoScreens));
                            // Indexes 3, 4 and 6 are the horizontal, vertical and master-after
                            // items, which make sense only with two screens.
                            configurationMenu.getItem(3).setEnabled(twoScreens);
                            configurationMenu.getItem(4).setEnabled(twoScreens);
                            configurationMenu.getItem(6).setEnabled(twoScreens);
                        }
                        applyConfiguration();
                    }
                }
                break;
            case COMMAND_RESET:
                // setDefault writes the defaults to disk, and applyConfiguration writes them again
                // and hands them to ScreenAction.
                configuration = Configuration.setDefault();
                applyConfiguration();
                stopListener();
                dispose();
                // The listener is detached and this frame disposed before a new frame is built.
                // The new frame reads the just-written defaults, so its menus and rows show them.
                new LeapMotionController();
                break;
            case COMMAND_EXIT:
                // Posting the event runs the window listener and then EXIT_ON_CLOSE, exactly as
                // the window's close button would.
                WindowEvent wev = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(wev);
                break;
        }
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // Only the value labels from addCommandField register this listener, so the source is
        // always one of them.
        JLabel source = (JLabel) event.getSource();
        Object[] possibilities = {"Change the action", "Generate click", "No action"};
        // showInputDialog returns null on cancel, which the check below leaves unchanged.
        String choice = (String) JOptionPane.showInputDialog(this,
            "The current action when gesture is detected is :\n" + source.getText() + "\n ", "Choose your action",
            JOptionPane.PLAIN_MESSAGE, null, possibilities, possibilities[0]);

        // Show the custom dialog once user made a choice
        if ((choice != null) && (choice.length() > 0)) {
            String newAction = null;
            if (possibilities[0].equals(choice)) {
                // This returns null on Cancel, and then nothing is saved.
                newAction = displayInputAction();
            } else if (possibilities[1].equals(choice)) {
                newAction = ScreenAction.CLICK; // Simple click
            } else if (possibilities[2].equals(choice)) {
                // An empty string means the gesture does nothing, and it is shown as "NO ACTION".
                newAction = ""; // No action
            }
            if (newAction != null) {
                // The label's name is the Configuration key, e.g. COMMAND_SWIPE_DOWN.
                configuration.setProperty(source.getName(), newAction);
                applyConfiguration();
                if ("".equals(newAction)) {
                    newAction = "NO ACTION";
                }
                // For example, "VK_CONTROL + VK_W" is displayed as "CONTROL + W".
                source.setText(newAction.replaceAll("VK_", ""));
            }
        }
    }

    /**
     * Displays the panel to choose an action (keyboard).
     *
     * @return the new action.
     */
    private String displayInputAction() {
        // Clearing newAction makes InputKeyEventListener start a fresh shortcut. It treats null as
        // "no key yet" and ignores stray releases.
        newAction = null;
        Object[] possibilities = {"Ok", "Reset", "Cancel"};
        String message = "Please press the keys for the new shortcut you want to use.\n"
            + "If your can't type your shortcut because this window loses the focus,\n"
            + "please read the section \"Help\".\n";

        // Create an option to choose action
        final JOptionPane optionPane = new JOptionPane(message + " \n \n", JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION,
            null, possibilities);

        // Create a modal dialog to type the new shortcut
        final JDialog dialog = new JDialog(this, "New Action", true);
        dialog.setContentPane(optionPane);

        // Create the keyboard listener once & bind it to the dialog: it takes the keys only while
        // the dialog is open.
        if (inputKeyEvent == null) {
            inputKeyEvent = new InputKeyEventListener();
        }
        // The dispatcher is registered before the dialog is shown, so the first key press is
        // captured.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(inputKeyEvent);
        inputKeyEvent.initialize(this, message, optionPane);

        // Add listener to know action chosen by user
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                // Only a "value" change on this pane while the dialog is still showing is handled,
                // so one selection produces one action.
                if (dialog.isVisible() && (e.getSource() == optionPane) && "value".equals(e.getPropertyName())) {
                    // Hide the dialog when a value has been selected
                    dialog.dispose();
                    Object newValue = e.getNewValue();

                    // Cancel discards the typed shortcut. "Ok" keeps whatever newAction already
                    // holds.
                    if (possibilities[2].equals(newValue)) {
                        newAction = null;
                    } else if (possibilities[1].equals(newValue)) {
                        // Reset opens a fresh nested dialog from inside this handler. Its result,
                        // or null on Cancel, becomes newAction, which the outer call returns.
                        newAction = displayInputAction();
                    }
                }
            }
        });

        // Pack the dialog and move it to screen's center
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        // Keeping the dialog on top helps it hold the keyboard focus while keys are typed.
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);
        // The dispatcher is removed once the dialog closes, so key events reach normal components
        // again.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(inputKeyEvent);
        return newAction;
    }

    /**
     * Apply configuration once user made changes.
     */
    private void applyConfiguration() {
        // The file is saved first, then ScreenAction receives the same Properties object.
        Configuration.writeConfiguration(configuration);
        screen.setConfiguration(configuration);
    }

    /**
     * Adds rows of label/text fields.
     *
     * @param labels the labels of the rows
     * @param textFields the value fields of the rows
     * @param gridbag the layout of the container
     * @param container the container receiving the rows
     */
    private void addLabelTextRows(JLabel[] labels, JLabel[] textFields, GridBagLayout gridbag, Container container) {
        // One constraints object is reused, so every field that differs between the label and
        // value cells is set again for each row.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.EAST;
        int numLabels = labels.length;

        for (int i = 0; i < numLabels; i++) {
            // The label ends with RELATIVE and the value with REMAINDER, which closes the row and
            // gives two columns.
            c.gridwidth = GridBagConstraints.RELATIVE; // Next-to-last
            c.fill = GridBagConstraints.NONE; // Reset to default
            c.weightx = 0.0; // Reset to default
            container.add(labels[i], c);
            labels[i].setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 5));

            c.gridwidth = GridBagConstraints.REMAINDER; // End row
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            container.add(textFields[i], c);

            Font oldLabelFont = UIManager.getFont("Label.font");
            // The value labels use a plain variant of the default label font, so they differ from
            // the row titles.
            textFields[i].setFont(oldLabelFont.deriveFont(Font.PLAIN));
            textFields[i].setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        }
    }

    @Override
    public void mouseEntered(MouseEvent event) {}

    @Override
    public void mouseExited(MouseEvent event) {}

    @Override
    public void mousePressed(MouseEvent event) {}

    @Override
    public void mouseReleased(MouseEvent event) {}

    /**
     * InputKeyEventListener reads and writes the shortcut under construction through this getter
     * and setter.
     */
    public String getNewAction() {
        return newAction;
    }

    public void setNewAction(String newAction) {
        this.newAction = newAction;
    }
}
