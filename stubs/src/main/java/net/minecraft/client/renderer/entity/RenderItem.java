package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.item.ItemStack;

/**
 * Stand-in for Minecraft 1.7.10's RenderItem. There are no item textures here, so an item is a
 * blank 16-pixel square, and the overlay is its stack size.
 */
public class RenderItem {
    public void func_82406_b(FontRenderer font, TextureManager textures, ItemStack stack, int x, int y) {
        Gui.func_73734_a(x + 1, y + 1, x + 15, y + 15, 0xFF8B8B8B);
    }

    /**
     * A size of one is not written, as in the game.
     */
    public void func_77021_b(FontRenderer font, TextureManager textures, ItemStack stack, int x, int y) {
        if (stack == null || stack.field_77994_a == 1) return;
        String size = String.valueOf(stack.field_77994_a);
        font.func_78261_a(size, x + 17 - font.func_78256_a(size), y + 9, 0xFFFFFF);
    }
}
