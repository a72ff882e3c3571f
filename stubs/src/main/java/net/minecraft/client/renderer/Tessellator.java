package net.minecraft.client.renderer;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Stand-in for Minecraft 1.7.10's Tessellator, for lines only: mode 1 draws the vertices in pairs
 * and mode 3 as one strip, in the colour last set.
 */
public class Tessellator {
    public static final Tessellator field_78398_a = new Tessellator();
    private final List<double[]>    vertices = new ArrayList<>();
    private int                     mode;
    private Color                   color = Color.WHITE;

    public void func_78371_b(int mode) {
        this.mode = mode;
        vertices.clear();
    }

    public void func_78384_a(int rgb, int alpha) {
        color = new Color(rgb & 0xFFFFFF | Math.max(0, Math.min(255, alpha)) << 24, true);
    }

    public void func_78377_a(double x, double y, double z) {
        // The z coordinate is dropped.
        vertices.add(new double[]{x, y});
    }

    public void func_78381_a() {
        Minecraft.func_71410_x().graphics.setColor(color);
        // Any mode but 1, quads and triangles included, becomes a line strip here, unlike the
        // game.
        for (int i = 0; i + 1 < vertices.size(); i += mode == 1 ? 2 : 1) {
            double[] from = vertices.get(i), to = vertices.get(i + 1);
            Minecraft.func_71410_x().graphics.draw(new Line2D.Double(from[0], from[1], to[0], to[1]));
        }
        vertices.clear();
    }
}
