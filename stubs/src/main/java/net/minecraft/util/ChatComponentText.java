package net.minecraft.util;

/**
 * Stand-in for Minecraft 1.7.10's ChatComponentText: a chat line of plain text, colour codes
 * included.
 */
public class ChatComponentText implements IChatComponent {
    private final String text;

    public ChatComponentText(String text) {
        this.text = text;
    }

    @Override
    public String func_150260_c() {
        return text;
    }
}
