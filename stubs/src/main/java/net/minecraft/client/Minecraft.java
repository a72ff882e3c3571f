package net.minecraft.client;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;

/**
 * Stand-in for Minecraft 1.7.10's client: the player, the settings, the open screen, and the one
 * Java2D image that everything draws on at GUI scale 2. Only the launcher shows that image in a
 * window, so tests stay headless.
 */
public class Minecraft {
    public static final int SCALE = 2;
    private static final Minecraft instance = new Minecraft();

    public final BufferedImage        frame = new BufferedImage(1280, 800, BufferedImage.TYPE_INT_RGB);
    public final Graphics2D           graphics = frame.createGraphics();
    public final FontRenderer         field_71466_p;
    public final EntityClientPlayerMP field_71439_g = new EntityClientPlayerMP();
    public final GameSettings         field_71474_y = new GameSettings();
    public GuiScreen                  field_71462_r;
    private final TextureManager      textureManager = new TextureManager();

    private Minecraft() {
        graphics.scale(SCALE, SCALE);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        field_71466_p = new FontRenderer(graphics);
    }

    public static Minecraft func_71410_x() {
        return instance;
    }

    public TextureManager func_110434_K() {
        return textureManager;
    }

    /**
     * The old screen hears that it closes before the new one is set up at the window's GUI size.
     */
    public void func_147108_a(GuiScreen screen) {
        if (field_71462_r != null) field_71462_r.func_146281_b();
        field_71462_r = screen;
        if (screen != null) screen.func_146280_a(this, frame.getWidth() / SCALE, frame.getHeight() / SCALE);
    }
}
