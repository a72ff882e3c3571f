package net.minecraft.client.settings;

/**
 * Stand-in for Minecraft 1.7.10's GameSettings: only the advanced tooltips switch (F3+H).
 */
public class GameSettings {
    public boolean field_82882_x;
}
