/*
 * Key state comes only from setEvent calls, not from a polled device.
 */
package org.lwjgl.input;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for LWJGL 2's Keyboard. The launcher (or a test) sets the current event with setEvent,
 * which also keeps which keys are held down.
 */
public final class Keyboard {
    public static final int KEY_NONE        = 0;
    public static final int KEY_ESCAPE      = 1;
    public static final int KEY_BACK        = 14;
    public static final int KEY_TAB         = 15;
    public static final int KEY_RETURN      = 28;
    public static final int KEY_LCONTROL    = 29;
    public static final int KEY_A           = 30;
    public static final int KEY_LSHIFT      = 42;
    public static final int KEY_RSHIFT      = 54;
    public static final int KEY_NUMPADENTER = 156;
    public static final int KEY_RCONTROL    = 157;

    private static final Set<Integer> down = new HashSet<>();
    private static int     eventKey;
    private static char    eventCharacter;
    private static boolean eventState;

    public static void setEvent(int key, char character, boolean pressed) {
        eventKey = key;
        eventCharacter = character;
        eventState = pressed;
        if (pressed) down.add(key);
        else down.remove(key);
    }

    /**
     * Ignores the flag; LWJGL's turns repeat events on or off.
     */
    public static void enableRepeatEvents(boolean enable) {
    }

    public static boolean isKeyDown(int key) {
        return down.contains(key);
    }

    public static int getEventKey() {
        return eventKey;
    }

    public static char getEventCharacter() {
        return eventCharacter;
    }

    public static boolean getEventKeyState() {
        return eventState;
    }
}
