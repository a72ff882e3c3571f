package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;

import net.kyori.adventure.nbt.BinaryTagIO;

/**
 * Stand-in for Minecraft 1.7.10's CompressedStreamTools: reads gzipped NBT through adventure-nbt.
 */
public class CompressedStreamTools {
    public static NBTTagCompound func_74796_a(InputStream input) throws IOException {
        return new NBTTagCompound(BinaryTagIO.reader().read(input, BinaryTagIO.Compression.GZIP));
    }
}
