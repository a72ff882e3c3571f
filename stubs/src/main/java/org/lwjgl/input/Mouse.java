package org.lwjgl.input;

/**
 * Stand-in for LWJGL 2's Mouse. The launcher (or a test) sets the current event with setEvent.
 * Unlike LWJGL's, its coordinates are already the screen's, from the top left, because the
 * window does the scaling.
 */
public final class Mouse {
    private static int     eventX, eventY, eventButton, eventDWheel;
    private static boolean eventButtonState;

    public static void setEvent(int x, int y, int button, boolean pressed, int wheel) {
        eventX = x;
        eventY = y;
        eventButton = button;
        eventButtonState = pressed;
        eventDWheel = wheel;
    }

    public static int getEventX() {
        return eventX;
    }

    public static int getEventY() {
        return eventY;
    }

    public static int getEventButton() {
        return eventButton;
    }

    public static boolean getEventButtonState() {
        return eventButtonState;
    }

    public static int getEventDWheel() {
        return eventDWheel;
    }
}
