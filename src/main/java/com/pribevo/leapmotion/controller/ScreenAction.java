/*
 * Turns Leap Motion hand positions and gestures into pointer moves, clicks and key strokes through
 * an AWT Robot. setConfiguration sizes the virtual screen from the display devices and the screen
 * flags, then restarts calibration. mouseMove first spends five seconds widening a box around the
 * observed hand positions, then scales each position in that box onto the screen. Circle and swipe
 * gestures are ignored until calibration ends and are held off for one second by timers. Each
 * gesture names a configured command that keyPresses parses into key combinations. The calibration
 * and gesture flags are written both by the caller and by Timer threads.
 */
package com.pribevo.leapmotion.controller;

import com.leapmotion.leap.CircleGesture;
import com.leapmotion.leap.KeyTapGesture;
import com.leapmotion.leap.ScreenTapGesture;
import com.leapmotion.leap.SwipeGesture;
import com.leapmotion.leap.Vector;

import java.awt.AWTException;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenAction {
	public static final String CLICK = "CLICK";

	private Properties configuration;
	private float screenWidth; // config
	private float screenHeight; // config

	private float xOffset; // config
	private float yOffset; // config

	private float xMin;
	private float xMax;
	private float yMin;
	private float yMax;

	/**
	 * Target of click(); it changes only after the pointer has stayed within 7 pixels for more
	 * than 20 * 60000 in the units of the timestamps passed to mouseMove.
	 */
	private float lastStayedScreenX = 100f;
	private float lastStayedScreenY = 100f;
	private long timeStayed;
	private float lastScreenX;
	private float lastScreenY;
	private long lastTimestamp;
	private final Robot robot;
	private Boolean isInitialised;
	private boolean isSwiped;
	private boolean isCircled;
	private Timer calibration;

	public ScreenAction(Properties configuration) throws AWTException {
		this.robot = new Robot();
		this.configuration = configuration;
		setConfiguration(configuration);
	}

	public void setConfiguration(Properties configuration) {
		this.configuration = configuration;
		// Boolean.parseBoolean returns false for a missing property, so an absent flag counts as
		// false.
		boolean twoScreens = Boolean.parseBoolean(configuration.getProperty(Configuration.TWO_SCREENS));
		boolean screensVertical = Boolean.parseBoolean(configuration.getProperty(Configuration.SCREENS_VERTICAL));
		boolean screensMasterAfter = Boolean.parseBoolean(configuration.getProperty(Configuration.SCREENS_MASTER_AFTER));

		this.screenWidth = 0;
		this.screenHeight = 0;
		GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		// With twoScreens and two 1920x1080 screens side by side, the width sums to 3840 and the
		// height stays 1080. Without twoScreens, the last device listed sets the size.
		for (GraphicsDevice screen : screenDevices) {
			if (twoScreens) {
				if (screensVertical) {
					screenWidth = Math.max(screenWidth, screen.getDisplayMode().getWidth());
					screenHeight += screen.getDisplayMode().getHeight();
				} else {
					screenWidth += screen.getDisplayMode().getWidth();
					screenHeight = Math.max(screenHeight, screen.getDisplayMode().getHeight());
				}
			} else {
				screenWidth = screen.getDisplayMode().getWidth();
				screenHeight = screen.getDisplayMode().getHeight();
			}
		}

		// The offset is the size of one average device. For 3840 split over two devices, xOffset
		// becomes -1920, so the mapping starts one screen to the left of the origin.
		if (twoScreens && screensMasterAfter) {
			if (screensVertical) {
				this.xOffset = 0;
				this.yOffset = -screenHeight / screenDevices.length;
			} else {
				this.xOffset = -screenWidth / screenDevices.length;
				this.yOffset = 0;
			}
		} else {
			this.xOffset = 0;
			this.yOffset = 0;
		}

		// Resetting to null makes the next mouseMove restart calibration. null means not started,
		// FALSE means calibrating and TRUE means calibrated. A calibration under way is dropped, so
		// its timer cannot end the next one early.
		if (calibration != null) {
			calibration.cancel();
		}
		this.isInitialised = null;
	}

	public void mouseMove(Vector avgPos, long timestamp) {
		float x = avgPos.getX();
		final float y = avgPos.getY();

		// calibration of touch limits
		if (this.isInitialised == null) {
			// init limits around the first position
			float precision = 10;
			// The 10-unit margin gives the first box a 20-unit span, so the divisions by (xMax -
			// xMin) and (yMax - yMin) below never divide by zero.
			this.xMin = x - precision;
			this.xMax = x + precision;
			this.yMin = y - precision;
			this.yMax = y + precision;
			this.isInitialised = Boolean.FALSE;

			// calibrate
			Timer timer = new Timer();
			calibration = timer;
			// After 5000 ms the timer thread marks calibration done and cancels its own Timer.
			// Storing it in calibration lets setConfiguration cancel it early.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					ScreenAction.this.isInitialised = Boolean.TRUE;
					timer.cancel();
				}
			}, 5000);

		} else if (this.isInitialised.equals(Boolean.FALSE)) {
			// during calibration => keep the limits as much accurate as
			// possible
			this.xMin = Math.min(xMin, x);
			this.xMax = Math.max(xMax, x);
			this.yMin = Math.min(yMin, y);
			this.yMax = Math.max(yMax, y);

		} else {
			// accelerate linear speed depending on distance from left
			float coeff = 1 - Math.abs((y - yMin) / (yMax - yMin));
			float xRatioFromLeft = Math.abs((x - xMin) / (xMax - xMin));
			coeff *= xRatioFromLeft * 2;

			// accelerate
			float accelerationFactor = 1;
			x += x * coeff * accelerationFactor;
		}

		// compute the new position of the mouse
		float newScreenX = (screenWidth * (x - xMin) / (xMax - xMin)) + xOffset;
		float newScreenY = (screenHeight * (1 - (y - yMin) / (yMax - yMin))) + yOffset;

        this.robot.mouseMove(Math.round(newScreenX), Math.round(newScreenY));

		// compute the last stayed screen time
		if (Math.abs(lastScreenX - newScreenX) <= 7 && Math.abs(lastScreenY - newScreenY) <= 7) {
            this.timeStayed += timestamp - lastTimestamp;
		} else {
            this.timeStayed = 0;
		}

		if (this.timeStayed > 20 * 60000) {
            this.lastStayedScreenX = newScreenX;
            this.lastStayedScreenY = newScreenY;
            this.timeStayed = 0;
		}

        this.lastScreenX = newScreenX;
        this.lastScreenY = newScreenY;

        this.lastTimestamp = timestamp;
	}

	public void onCircle(CircleGesture circle) {
		// The null check comes before unboxing, which would otherwise throw before the first
		// mouseMove. An angle up to PI/2 between the pointing direction and the circle normal
		// selects the clockwise command.
		if (!isCircled && this.isInitialised != null && this.isInitialised) {
			isCircled = true;
			if (circle.pointable().direction().angleTo(circle.normal()) <= Math.PI / 2) {
				keyPresses(Configuration.COMMAND_CIRCLE_CLOCKWISE);
			} else {
				keyPresses(Configuration.COMMAND_CIRCLE_COUNTERCLOCKWISE);
			}
			// Each accepted circle gets its own Timer, which clears the flag after 1000 ms and
			// then stops its thread.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					isCircled = false;
					timer.cancel();
				}
			}, 1000);
		}
	}

	public void onSwipe(SwipeGesture swipe) {
		if (!isSwiped && this.isInitialised != null && this.isInitialised) {
			isSwiped = true;
			// The dominant axis picks the command. A tie goes to the vertical branch, and a Y of
			// exactly zero counts as a swipe down.
			if (Math.abs(swipe.direction().getX()) > Math.abs(swipe.direction().getY())) {
				if (swipe.direction().getX() > 0) {
					keyPresses(Configuration.COMMAND_SWIPE_TO_RIGHT);
				} else {
					keyPresses(Configuration.COMMAND_SWIPE_TO_LEFT);
				}
			} else if (swipe.direction().getY() > 0) {
				keyPresses(Configuration.COMMAND_SWIPE_UP);
			} else {
				keyPresses(Configuration.COMMAND_SWIPE_DOWN);
			}
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					isSwiped = false;
					timer.cancel();
				}
			}, 1000);
		}
	}

	/**
	 * Unlike circles and swipes, taps are neither gated by calibration nor throttled.
	 */
	public void onScreenTap(ScreenTapGesture gesture) {
		keyPresses(Configuration.COMMAND_SCREEN_TAP);
	}

	public void onKeyTap(KeyTapGesture keyTapGesture) {
		keyPresses(Configuration.COMMAND_KEY_TAP);
	}

	private void click() {
		// The pointer jumps to the last stayed position before the left button is pressed and
		// released.
		if (this.isInitialised != null && this.isInitialised) {
			robot.mouseMove(Math.round(lastStayedScreenX), Math.round(lastStayedScreenY));
            this.robot.mousePress(InputEvent.BUTTON1_MASK);
            this.robot.mouseRelease(InputEvent.BUTTON1_MASK);
		}
	}

	private void keyPresses(String command) {

		// Spaces are stripped, commas separate successive combinations and plus joins keys held
		// together. "VK_CONTROL+VK_C, VK_V" gives two combinations. A CLICK token clicks at once
		// during parsing, before that combination's keys are pressed. An unknown name yields null,
		// and the press loop skips it.
		if (this.configuration.containsKey(command)) {
			String keysString = this.configuration.getProperty(command).replaceAll(" ", "");
			if (!"".equals(keysString)) {
				String[] successiveKeysSplit = keysString.split(",");
				for (int i = 0; i < successiveKeysSplit.length; i++) {
					List<Integer> keys = new ArrayList<>();
					String[] combinationKeysSplit = successiveKeysSplit[i].split("\\+");
					for (int j = 0; j < combinationKeysSplit.length; j++) {
						if (CLICK.equals(combinationKeysSplit[j])) {
							click();
						} else {
							keys.add(getKey(combinationKeysSplit[j], KeyEvent.class, MouseEvent.class));
						}
					}
					keyPresses(keys);
				}
			}
		}

	}

	/**
	 * Looks up a field by name, first in KeyEvent and then in MouseEvent. The break leaves only
	 * the inner loop, so a match in a later class overwrites an earlier one. Exceptions from
	 * reading or casting are swallowed, leaving the previous value or null.
	 */
	private Integer getKey(String keyName, Class<?>... eventTypes) {
		Field[] fields;
		Integer key = null;
		for (Class<?> eventType : eventTypes) {
			fields = eventType.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				if (fields[i].getName().equals(keyName)) {
					try {
						key = (Integer) fields[i].get(null);
						break;
					} catch (Exception e) {
					}
				}
			}
		}
		return key;
	}

	/**
	 * @param keyCode
	 * @return name of the field
	 */
	public static String getKeyString(Integer keyCode, Class<?>... eventTypes) {
		// This is the reverse lookup of getKey: it returns the name of the first field in each
		// class whose static value equals keyCode, and a later class's match wins.
		Field[] fields;
		String keyString = null;
		if (keyCode != null) {
			for (Class<?> eventType : eventTypes) {
				fields = eventType.getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					try {
						if (keyCode.equals(fields[i].get(null))) {
							keyString = fields[i].getName();
							break;
						}
					} catch (Exception e) {
					}
				}
			}
		}
		return keyString;
	}

	private void keyPresses(List<Integer> keys) {
		// Keys are pressed in order and released in reverse, so VK_CONTROL, VK_C releases C before
		// CONTROL. Collections.reverse reorders the caller's list in place.
		for (Integer keyCode : keys) {
			if (keyCode != null) {
				this.robot.keyPress(keyCode);
			}
		}
		Collections.reverse(keys);
		for (Integer keyCode : keys) {
			if (keyCode != null) {
				this.robot.keyRelease(keyCode);
			}
		}
	}

}
