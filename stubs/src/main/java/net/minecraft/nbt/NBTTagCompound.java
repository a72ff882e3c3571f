package net.minecraft.nbt;

import net.kyori.adventure.nbt.BinaryTagType;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

/**
 * Stand-in for Minecraft 1.7.10's NBTTagCompound, over an adventure-nbt compound. Missing keys
 * read as zero or an empty list, as in the game.
 */
public class NBTTagCompound {
    private final CompoundBinaryTag tag;

    public NBTTagCompound(CompoundBinaryTag tag) {
        this.tag = tag;
    }

    /**
     * A list of another element type reads as empty.
     */
    public NBTTagList func_150295_c(String name, int type) {
        ListBinaryTag list = tag.getList(name);
        return list.elementType().id() == type ? new NBTTagList(list) : new NBTTagList();
    }

    public byte func_74771_c(String name) {
        return tag.getByte(name);
    }

    public short func_74765_d(String name) {
        return tag.getShort(name);
    }
}
