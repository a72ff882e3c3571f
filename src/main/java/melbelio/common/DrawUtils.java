/*
 * Draws the mod's flat screen chrome: boxes with clipped corners, one-pixel borders, titled panels
 * over a dimmed screen, width-cut text, tooltips placed next to the mouse, and scroll bars. The
 * larger helpers are built from drawBox and drawBorder, and the text helpers take the FontRenderer
 * from Minecraft on every call. No state is kept between calls.
 */
package melbelio.common;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;

import org.lwjgl.opengl.GL11;

public final class DrawUtils {
    /**
     * The three rectangles together cover the box except its four corner pixels: a full-height
     * middle strip from x+1 to x2-1, plus one-pixel columns at x and x2-1 that stop one pixel
     * short of the top and bottom.
     */
    public static void drawBox(int x, int y, int x2, int y2, int color) {
        Gui.func_73734_a(x + 1, y, x2 - 1, y2, color);
        Gui.func_73734_a(x, y + 1, x + 1, y2 - 1, color);
        Gui.func_73734_a(x2 - 1, y + 1, x2, y2 - 1, color);
    }

    /**
     * Traces the outline of a drawBox with the same bounds using four one-pixel edges, again
     * leaving the corner pixels out.
     */
    public static void drawBorder(int x, int y, int x2, int y2, int color) {
        Gui.func_73734_a(x + 1, y, x2 - 1, y + 1, color);
        Gui.func_73734_a(x + 1, y2 - 1, x2 - 1, y2, color);
        Gui.func_73734_a(x, y + 1, x + 1, y2 - 1, color);
        Gui.func_73734_a(x2 - 1, y + 1, x2, y2 - 1, color);
    }

    /**
     * Order matters because later layers paint over earlier ones: the screen-wide dimming goes
     * first, then the panel, the title bar, the divider under it and the border. The title is
     * centered for 8-pixel text, so titleH 20 places it at y+6.
     */
    public static void drawTitledBox(int x, int y, int x2, int y2, int titleH, String title, int screenW, int screenH) {
        Gui.func_73734_a(0, 0, screenW, screenH, 0xB0000000);
        drawBox(x, y, x2, y2, 0xF0161A21);
        Gui.func_73734_a(x + 1, y, x2 - 1, y + titleH, 0xFF1E232C);
        Gui.func_73734_a(x, y + titleH, x2, y + titleH + 1, 0xFF323A48);
        drawBorder(x, y, x2, y2, 0xFF323A48);
        Minecraft.func_71410_x().field_71466_p.func_78276_b(title, x + 8, y + (titleH - 8) / 2, 0xFF3FA7D6);
    }

    public static void drawTrimmedText(String text, int x, int y, int maxWidth, int color) {
        FontRenderer font = Minecraft.func_71410_x().field_71466_p;
        font.func_78276_b(font.func_78269_a(text, maxWidth), x, y, color);
    }

    /**
     * Width is the widest line and height is 10 per line less 2, so three lines give 28. The box
     * sits 12 pixels right of and above the cursor. It flips to the left when it would pass the
     * right edge. The top clamp at 4 runs last, so it wins on very short screens.
     */
    public static void drawTooltip(List<String> lines, int mx, int my, int screenW, int screenH) {
        if (lines.isEmpty()) return;
        FontRenderer font = Minecraft.func_71410_x().field_71466_p;
        int w = 0;
        for (String line : lines) {
            w = Math.max(w, font.func_78256_a(line));
        }
        int h = lines.size() * 10 - 2;
        int tx = mx + 12, ty = my - 12;
        if (tx + w + 6 > screenW) tx = mx - w - 16;
        if (ty + h + 6 > screenH) ty = screenH - h - 6;
        if (ty < 4) ty = 4;
        // Depth testing is turned off and z is raised by 400 so the tooltip covers what is already
        // drawn. The matrix pop and re-enable afterwards restore that state for later drawing.
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glPushMatrix();
        GL11.glTranslatef(0, 0, 400);
        drawBox(tx - 4, ty - 4, tx + w + 4, ty + h + 4, 0xF00E1117);
        drawBorder(tx - 4, ty - 4, tx + w + 4, ty + h + 4, 0xFF3FA7D6);
        for (int i = 0; i < lines.size(); i++) {
            font.func_78261_a(lines.get(i), tx, ty + i * 10, i == 0 ? 0xFFE6E9EF : 0xFF9AA4B2);
        }
        GL11.glPopMatrix();
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    /**
     * The thumb is proportional: track 100, scroll 20, visible 25 and total 100 give a thumb from
     * top+20 to top+45. Math.min stops it at the bottom, and it is at least 6 pixels tall. Nothing
     * is drawn when everything fits.
     */
    public static void drawScrollBar(int x, int top, int bottom, int scroll, int visible, int total) {
        if (total <= visible) return;
        int track = bottom - top;
        int thumbTop = top + track * scroll / total;
        int thumbBot = top + track * Math.min(total, scroll + visible) / total;
        Gui.func_73734_a(x, top, x + 3, bottom, 0x30FFFFFF);
        drawBox(x, thumbTop, x + 3, Math.max(thumbBot, thumbTop + 6), 0xFF3FA7D6);
    }
}
