package net.minecraft.client.gui;

import java.awt.Color;

import net.minecraft.client.Minecraft;

/**
 * Stand-in for Minecraft 1.7.10's Gui: fills rectangles onto the client's image.
 */
public class Gui {
    /**
     * The colour is ARGB and its alpha blends; the corners may come in either order.
     */
    public static void func_73734_a(int left, int top, int right, int bottom, int color) {
        Minecraft.func_71410_x().graphics.setColor(new Color(color, true));
        Minecraft.func_71410_x().graphics.fillRect(Math.min(left, right), Math.min(top, bottom),
                Math.abs(right - left), Math.abs(bottom - top));
    }
}
