package net.minecraft.client.gui;

import org.lwjgl.input.Keyboard;

/**
 * Stand-in for Minecraft 1.7.10's GuiTextField: one line of text up to its maximum length, typed
 * at its end while it has focus, with a blinking cursor.
 */
public class GuiTextField extends Gui {
    public final int           field_146209_f, field_146210_g;
    private final FontRenderer font;
    private final int          width, height;
    private String             text = "";
    private int                maxLength = 32;
    private boolean            focused;
    private boolean            background = true;
    private int                cursorCounter;

    public GuiTextField(FontRenderer font, int x, int y, int width, int height) {
        this.font = font;
        this.field_146209_f = x;
        this.field_146210_g = y;
        this.width = width;
        this.height = height;
    }

    public String func_146179_b() {
        return text;
    }

    public void func_146180_a(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public void func_146203_f(int length) {
        maxLength = length;
        func_146180_a(text);
    }

    public void func_146195_b(boolean focused) {
        this.focused = focused;
    }

    public boolean func_146206_l() {
        return focused;
    }

    public boolean func_146176_q() {
        return true;
    }

    public void func_146185_a(boolean enable) {
        background = enable;
    }

    public void func_146178_a() {
        cursorCounter++;
    }

    /**
     * Takes Backspace and printable characters; any other key is left to the screen.
     */
    public boolean func_146201_a(char character, int key) {
        if (!focused) return false;
        if (key == Keyboard.KEY_BACK) {
            if (!text.isEmpty()) text = text.substring(0, text.length() - 1);
            return true;
        }
        // The game also moves the cursor, selects text and uses the clipboard on other keys; this
        // stub handles none of them.
        if (character < ' ' || character == '\u00a7' || character == 127) return false;
        func_146180_a(text + character);
        return true;
    }

    public void func_146192_a(int mouseX, int mouseY, int button) {
        func_146195_b(mouseX >= field_146209_f && mouseX < field_146209_f + width
                && mouseY >= field_146210_g && mouseY < field_146210_g + height);
    }

    public void func_146194_f() {
        int x = field_146209_f, y = field_146210_g;
        if (background) {
            func_73734_a(x - 1, y - 1, x + width + 1, y + height + 1, 0xFFA0A0A0);
            func_73734_a(x, y, x + width, y + height, 0xFF000000);
            x += 4;
            y += (height - 8) / 2;
        }
        // The game scrolls the text to keep the cursor in view; here the start is always shown, so
        // a long text's end is cut off.
        String shown = font.func_78269_a(text, width - 6);
        int end = font.func_78276_b(shown, x, y, 0xE0E0E0);
        if (focused && cursorCounter / 6 % 2 == 0) func_73734_a(end, y - 1, end + 1, y + 9, 0xFFD0D0D0);
    }
}
