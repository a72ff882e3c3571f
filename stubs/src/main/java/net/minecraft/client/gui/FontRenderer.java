package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft 1.7.10's FontRenderer: a Java2D font about 8 pixels high. A section sign
 * and a hex digit set one of the game's sixteen colours, 'm' strikes through, 'r' resets; a colour
 * also ends the strikethrough, as in the game. Widths, trimming and wrapping use the same font.
 */
public class FontRenderer {
    private static final int[] colors = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };
    private final Graphics2D  graphics;
    private final Font        font = new Font(Font.SANS_SERIF, Font.PLAIN, 8);
    private final FontMetrics metrics;

    public FontRenderer(Graphics2D graphics) {
        this.graphics = graphics;
        this.metrics = graphics.getFontMetrics(font);
    }

    public int func_78276_b(String text, int x, int y, int color) {
        return render(text, x, y, color, false);
    }

    public int func_78261_a(String text, int x, int y, int color) {
        render(text, x + 1, y + 1, color, true);
        return render(text, x, y, color, false);
    }

    public int func_78256_a(String text) {
        int width = 0;
        for (int i = 0; text != null && i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') i++;
            else width += metrics.charWidth(text.charAt(i));
        }
        return width;
    }

    /**
     * Keeps the longest start of the text that fits; colour codes take no room.
     */
    public String func_78269_a(String text, int width) {
        int used = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') {
                i++;
                continue;
            }
            used += metrics.charWidth(text.charAt(i));
            if (used > width) return text.substring(0, i);
        }
        return text;
    }

    /**
     * Wraps at spaces; a single word wider than the width keeps a line of its own.
     */
    public List<String> func_78271_c(String text, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            if (line.length() > 0 && func_78256_a(line + " " + word) > width) {
                lines.add(line.toString());
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        lines.add(line.toString());
        return lines;
    }

    /**
     * A colour without alpha bits is opaque, as in the game; the shadow is the colour at a quarter
     * of its brightness.
     */
    private int render(String text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        int alpha = color & 0xFF000000;
        int current = color;
        boolean strike = false;
        graphics.setFont(font);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(++i));
                int index = "0123456789abcdef".indexOf(code);
                if (index >= 0 || code == 'r') {
                    current = index >= 0 ? alpha | colors[index] : color;
                    strike = false;
                }
                strike |= code == 'm';
                continue;
            }
            int width = metrics.charWidth(c);
            graphics.setColor(new Color(shadow ? alpha | (current & 0xFCFCFC) >> 2 : current, true));
            graphics.drawString(String.valueOf(c), x, y + 7);
            if (strike) graphics.fillRect(x, y + 3, width, 1);
            x += width;
        }
        return x;
    }
}
