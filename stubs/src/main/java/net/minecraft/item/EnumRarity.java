package net.minecraft.item;

import net.minecraft.util.EnumChatFormatting;

/**
 * Stand-in for Minecraft 1.7.10's EnumRarity: the colour of an item's name. Without item data
 * every stack is common.
 */
public enum EnumRarity {
    common(EnumChatFormatting.WHITE);

    public final EnumChatFormatting field_77937_e;

    EnumRarity(EnumChatFormatting color) {
        field_77937_e = color;
    }
}
