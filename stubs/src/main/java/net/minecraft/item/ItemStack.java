package net.minecraft.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Stand-in for Minecraft 1.7.10's ItemStack. There is no item registry here, so a stack knows only
 * its id, size and damage, and its name is made from the id and damage.
 */
public class ItemStack {
    public int        field_77994_a;
    private final int id;
    private final int damage;

    private ItemStack(int id, int size, int damage) {
        this.id = id;
        this.field_77994_a = size;
        this.damage = damage;
    }

    public static ItemStack func_77949_a(NBTTagCompound compound) {
        return new ItemStack(compound.func_74765_d("id"), compound.func_74771_c("Count"), compound.func_74765_d("Damage"));
    }

    public List<String> func_82840_a(EntityPlayer player, boolean advanced) {
        List<String> lines = new ArrayList<>();
        lines.add("Item " + id + (damage != 0 ? ":" + damage : ""));
        return lines;
    }

    public EnumRarity func_77953_t() {
        return EnumRarity.common;
    }
}
