/*
 * Offers no appending, unlike the game's list.
 */
package net.minecraft.nbt;

import net.kyori.adventure.nbt.ListBinaryTag;

/**
 * Stand-in for Minecraft 1.7.10's NBTTagList, over an adventure-nbt list.
 */
public class NBTTagList {
    private final ListBinaryTag list;

    public NBTTagList() {
        this(ListBinaryTag.empty());
    }

    NBTTagList(ListBinaryTag list) {
        this.list = list;
    }

    public int func_74745_c() {
        return list.size();
    }

    public NBTTagCompound func_150305_b(int index) {
        return new NBTTagCompound(list.getCompound(index));
    }
}
