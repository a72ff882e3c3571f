package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.RenderItem;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Stand-in for Minecraft 1.7.10's GuiScreen: its size, its buttons, and the input that reaches
 * it through the Mouse and Keyboard event state.
 */
public class GuiScreen extends Gui {
    protected static RenderItem field_146296_j = new RenderItem();
    public Minecraft            field_146297_k;
    public int                  field_146294_l, field_146295_m;
    protected List<GuiButton>   field_146292_n = new ArrayList<>();
    protected FontRenderer      field_146289_q;

    public void func_146280_a(Minecraft mc, int width, int height) {
        field_146297_k = mc;
        field_146289_q = mc.field_71466_p;
        field_146294_l = width;
        field_146295_m = height;
        field_146292_n.clear();
        func_73866_w_();
    }

    public void func_73866_w_() {
    }

    public void func_146281_b() {
    }

    public boolean func_73868_f() {
        return true;
    }

    public void func_73876_c() {
    }

    protected void func_146284_a(GuiButton button) {
    }

    protected void func_73869_a(char character, int keyCode) {
        // Unlike the game, closing with Escape here does not hand input focus back to the world.
        if (keyCode == Keyboard.KEY_ESCAPE) field_146297_k.func_147108_a(null);
    }

    /**
     * Buttons are walked by index, since a press may change the list.
     */
    protected void func_73864_a(int mouseX, int mouseY, int button) {
        if (button != 0) return;
        for (int i = 0; i < field_146292_n.size(); i++) {
            GuiButton pressed = field_146292_n.get(i);
            if (pressed.func_146116_c(field_146297_k, mouseX, mouseY)) func_146284_a(pressed);
        }
    }

    public void func_146274_d() {
        // The game scales the event position to GUI size and flips Y; this stub passes Mouse's
        // values unchanged and ignores releases.
        if (Mouse.getEventButtonState()) func_73864_a(Mouse.getEventX(), Mouse.getEventY(), Mouse.getEventButton());
    }

    public void func_146282_l() {
        if (Keyboard.getEventKeyState()) func_73869_a(Keyboard.getEventCharacter(), Keyboard.getEventKey());
    }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (GuiButton button : field_146292_n) button.func_146112_a(field_146297_k, mouseX, mouseY);
    }

    public static boolean func_146271_m() {
        return Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL);
    }

    public static boolean func_146272_n() {
        return Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
    }
}
