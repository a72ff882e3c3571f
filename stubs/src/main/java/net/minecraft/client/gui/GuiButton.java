package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

/**
 * Stand-in for Minecraft 1.7.10's GuiButton: a plain box with its text, pressed by a click inside
 * it while it is visible and enabled.
 */
public class GuiButton extends Gui {
    public int     field_146127_k;
    public int     field_146128_h, field_146129_i, field_146120_f, field_146121_g;
    public String  field_146126_j;
    public boolean field_146124_l = true;
    public boolean field_146125_m = true;
    public boolean field_146123_n;

    public GuiButton(int id, int x, int y, int width, int height, String text) {
        field_146127_k = id;
        field_146128_h = x;
        field_146129_i = y;
        field_146120_f = width;
        field_146121_g = height;
        field_146126_j = text;
    }

    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        if (!field_146125_m) return;
        // The game sets the hover flag from the bounds alone and yellows hovered text; here
        // disabled buttons never hover, and text is never yellow.
        field_146123_n = func_146116_c(mc, mouseX, mouseY);
        func_73734_a(field_146128_h, field_146129_i, field_146128_h + field_146120_f, field_146129_i + field_146121_g,
                field_146123_n ? 0xFF7A7A9A : 0xFF6A6A6A);
        FontRenderer font = mc.field_71466_p;
        font.func_78261_a(field_146126_j, field_146128_h + (field_146120_f - font.func_78256_a(field_146126_j)) / 2,
                field_146129_i + (field_146121_g - 8) / 2, field_146124_l ? 0xE0E0E0 : 0xA0A0A0);
    }

    public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
        return field_146124_l && field_146125_m && mouseX >= field_146128_h && mouseY >= field_146129_i
                && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
    }
}
