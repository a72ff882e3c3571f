package org.lwjgl.opengl;

/**
 * Stand-in for LWJGL 2's GL11. Drawing goes onto a Java2D image here, which keeps no OpenGL
 * state, so every call changes nothing.
 */
public final class GL11 {
    public static final int GL_DEPTH_TEST = 0x0B71;
    public static final int GL_BLEND      = 0x0BE2;
    public static final int GL_TEXTURE_2D = 0x0DE1;

    public static void glEnable(int cap) {
    }

    public static void glDisable(int cap) {
    }

    public static void glPushMatrix() {
    }

    public static void glPopMatrix() {
    }

    public static void glTranslatef(float x, float y, float z) {
    }

    public static void glLineWidth(float width) {
    }
}
