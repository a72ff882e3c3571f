/*
 * Draws a GuiButton as a flat styled button chosen by ButtonStyle and the active flag. The draw
 * override first recomputes the hover state from the mouse position. It then picks fill and text
 * colors by style, hover and field_146124_l. Finally it draws the fill, an optional border, and
 * the label cut to fit and centered.
 */
package melbelio.common;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.util.EnumChatFormatting;

public class StyledButton extends GuiButton {
    public ButtonStyle style;
    /**
     * Only the TAB style reads active; an active tab gets an underline and bright text.
     */
    public boolean     active;

    public StyledButton(int id, int x, int y, int w, int h, String text, ButtonStyle style) {
        super(id, x, y, w, h, text);
        this.style = style;
    }

    @Override
    public void func_146112_a(Minecraft mc, int mx, int my) {
        if (!this.field_146125_m) return;
        // The hover result is stored back in field_146123_n with exclusive right and bottom edges,
        // so a 20-wide button at x 10 counts mx from 10 to 29.
        field_146123_n = mx >= field_146128_h && my >= field_146129_i
            && mx < field_146128_h + field_146120_f && my < field_146129_i + field_146121_g;
        boolean hover = field_146123_n && field_146124_l;
        int x = field_146128_h, y = field_146129_i, x2 = x + field_146120_f, y2 = y + field_146121_g;

        int fill, text = field_146124_l ? 0xFFE6E9EF : 0xFF5C6573;
        switch (style) {
            case TAB:
                // Only inactive tabs get the hover box. An active tab instead gets a 2-pixel
                // underline inset 2 pixels from each side. TAB sets fill to 0 because tabs never
                // draw the fill box.
                if (hover && !active) DrawUtils.drawBox(x, y, x2, y2, 0xFF2C3341);
                if (active) {
                    Gui.func_73734_a(x + 2, y2 - 2, x2 - 2, y2, 0xFF3FA7D6);
                    fill = 0;
                    text = 0xFFE6E9EF;
                } else {
                    fill = 0;
                    text = hover ? 0xFFE6E9EF : 0xFF9AA4B2;
                }
                break;
            case PRIMARY: {
                fill = hover ? 0xFF5BB8E2 : 0xFF3FA7D6;
                break;
            }
            case DANGER: {
                fill = hover ? 0xFFE36F6B : 0xFFD9534F;
                break;
            }
            case SUCCESS: {
                fill = hover ? 0xFF62C07F : 0xFF4CAF6A;
                break;
            }
            default: {
                fill = hover ? 0xFF2C3341 : 0xFF232934;
                break;
            }
        }
        // When field_146124_l is false, the style's fill is replaced by the plain base color, so
        // disabled PRIMARY, DANGER and SUCCESS buttons all look the same.
        if (!field_146124_l) {
            fill = 0xFF232934;
        }
        if (style != ButtonStyle.TAB) {
            DrawUtils.drawBox(x, y, x2, y2, fill);
            // PLAIN buttons always get a border, and every other non-tab style gets one only while
            // field_146124_l is false.
            if (style == ButtonStyle.PLAIN || !field_146124_l) {
                DrawUtils.drawBorder(x, y, x2, y2, 0xFF323A48);
            }
        }
        FontRenderer font = mc.field_71466_p;
        // The label is cut to the width less 6 and centered. A 100-wide button with a 40-pixel
        // label draws it at x+30, and a height of 20 puts 8-pixel text at y+6.
        String label = font.func_78269_a(field_146124_l ? field_146126_j : EnumChatFormatting.func_110646_a(field_146126_j), field_146120_f - 6);
        font.func_78276_b(label, x + (field_146120_f - font.func_78256_a(label)) / 2, y + (field_146121_g - 8) / 2, text);
    }

    public enum ButtonStyle {
        PLAIN,
        PRIMARY,
        DANGER,
        SUCCESS,
        TAB
    }
}
