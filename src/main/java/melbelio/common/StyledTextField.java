/*
 * Wraps the stock text field in a padded box. The parent gets an inner area inset 5 pixels on each
 * side and centered vertically for 8-pixel text. This class keeps the outer bounds so it can draw
 * a filled box, a border whose color follows func_146206_l, and a placeholder. Clicks in the
 * padding are moved into the inner area before the parent handles them.
 */
package melbelio.common;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiTextField;

public class StyledTextField extends GuiTextField {
    private final int    originX, originY, boxWidth, boxHeight;
    private final int    innerWidth;
    public        String placeholder = "";

    public StyledTextField(FontRenderer fontRenderer, int x, int y, int w, int h) {
        // For w 100 and h 20, the parent gets x+5, y+6 and width 90.
        super(fontRenderer, x + 5, y + (h - 8) / 2, w - 10, h);
        innerWidth = w - 10;
        originX = x;
        originY = y;
        boxWidth = w;
        boxHeight = h;
        func_146185_a(false);
    }

    @Override
    public void func_146194_f() {
        if (!func_146176_q()) return;
        DrawUtils.drawBox(originX, originY, originX + boxWidth, originY + boxHeight, 0xFF10131A);
        DrawUtils.drawBorder(originX, originY, originX + boxWidth, originY + boxHeight, func_146206_l() ? 0xFF3FA7D6 : 0xFF323A48);
        // The placeholder shows only when the text is empty, func_146206_l is false and a
        // placeholder is set. It is drawn at the parent's inner origin and cut to innerWidth.
        if (func_146179_b().isEmpty() && !func_146206_l() && !placeholder.isEmpty()) {
            DrawUtils.drawTrimmedText(placeholder, field_146209_f, field_146210_g, innerWidth, 0xFF5C6573);
        } else {
            super.func_146194_f();
        }
    }

    @Override
    public void func_146192_a(int mx, int my, int button) {
        // Clicks in the padding are moved onto the inner area's nearest column and top row, so the
        // parent sees them as inside.
        boolean inside = mx >= originX && mx < originX + boxWidth && my >= originY && my < originY + boxHeight;
        super.func_146192_a(inside ? Math.min(Math.max(mx, field_146209_f), field_146209_f + innerWidth - 1) : mx, inside ? field_146210_g + 1 : my, button);
        // After the parent has handled a click outside the box with unchanged coordinates,
        // func_146195_b(false) is also called.
        if (!inside) func_146195_b(false);
    }
}
