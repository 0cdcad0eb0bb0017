/*
 * Stand-in for the Leap Motion SDK (see README.md), written from this project's calls: the SDK's
 * jar, native libraries and device service cannot be had here. Its device is a text feed read from
 * standard input, one line a frame:
 *   fingers x y z [x y z ...]       fingertip positions in mm
 *   circle dx dy dz nx ny nz        the pointable's direction and the circle's normal
 *   swipe dx dy dz                  the swipe's direction
 *   screentap
 *   keytap
 */
package com.leapmotion.leap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connection to the device: hands each frame of the feed to the listeners added at that moment.
 */
public class Controller {
    /** Every controller of the program: the one feed reaches all of them. */
    private static final List<Controller> CONTROLLERS = new CopyOnWriteArrayList<>();

    static {
        Thread feed = new Thread(Controller::readFeed, "Leap Motion feed");
        feed.setDaemon(true);
        feed.start();
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Gesture.Type> enabledGestures = ConcurrentHashMap.newKeySet();
    private Frame frame = new Frame(0, Collections.emptyList(), Collections.emptyList());

    public Controller() {
        CONTROLLERS.add(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
        listener.onInit(this);
        listener.onConnect(this);
    }

    public void removeListener(Listener listener) {
        if (listeners.remove(listener)) {
            listener.onExit(this);
        }
    }

    public void enableGesture(Gesture.Type type) {
        enabledGestures.add(type);
    }

    /**
     * @return the latest frame, with the gestures of the enabled types only.
     */
    public Frame frame() {
        return frame;
    }

    private static void readFeed() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                try {
                    Frame read = parse(line, System.nanoTime() / 1000);
                    for (Controller controller : CONTROLLERS) {
                        controller.deliver(read);
                    }
                } catch (RuntimeException e) {
                    // A wrong line or a failing listener loses that frame, not the feed.
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void deliver(Frame read) {
        List<Gesture> gestures = new ArrayList<>();
        for (Gesture gesture : read.gestures()) {
            if (enabledGestures.contains(gesture.type())) {
                gestures.add(gesture);
            }
        }
        frame = new Frame(read.timestamp(), read.fingers(), gestures);
        for (Listener listener : listeners) {
            listener.onFrame(this);
        }
    }

    private static Frame parse(String line, long timestamp) {
        String[] words = line.trim().split("\\s+");
        float[] n = new float[words.length - 1];
        for (int i = 0; i < n.length; i++) {
            n[i] = Float.parseFloat(words[i + 1]);
        }
        List<Pointable> fingers = new ArrayList<>();
        List<Gesture> gestures = new ArrayList<>();
        switch (words[0]) {
            case "fingers":
                for (int i = 0; i + 2 < n.length; i += 3) {
                    fingers.add(new Pointable(new Vector(n[i], n[i + 1], n[i + 2]), new Vector(0, 0, 0)));
                }
                break;
            case "circle":
                gestures.add(new CircleGesture(new Pointable(new Vector(0, 0, 0), new Vector(n[0], n[1], n[2])),
                    new Vector(n[3], n[4], n[5])));
                break;
            case "swipe":
                gestures.add(new SwipeGesture(new Vector(n[0], n[1], n[2])));
                break;
            case "screentap":
                gestures.add(new ScreenTapGesture());
                break;
            case "keytap":
                gestures.add(new KeyTapGesture());
                break;
            case "":
                break; // nothing seen
            default:
                throw new IllegalArgumentException("Unknown frame: " + line);
        }
        return new Frame(timestamp, fingers, gestures);
    }
}
