package net.minecraft.util;

import java.util.regex.Pattern;

/**
 * Stand-in for Minecraft 1.7.10's EnumChatFormatting: each constant prints as the section sign
 * and its code character, which FontRenderer reads back.
 */
public enum EnumChatFormatting {
    GOLD('6'),
    GRAY('7'),
    DARK_GRAY('8'),
    GREEN('a'),
    AQUA('b'),
    RED('c'),
    YELLOW('e'),
    WHITE('f'),
    STRIKETHROUGH('m');

    private static final Pattern codes = Pattern.compile("(?i)\u00a7[0-9a-fk-or]");
    private final String code;

    EnumChatFormatting(char code) {
        this.code = "\u00a7" + code;
    }

    public static String func_110646_a(String text) {
        return text == null ? null : codes.matcher(text).replaceAll("");
    }

    @Override
    public String toString() {
        return code;
    }
}
