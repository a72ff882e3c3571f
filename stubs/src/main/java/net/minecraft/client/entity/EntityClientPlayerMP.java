package net.minecraft.client.entity;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.IChatComponent;

/**
 * Stand-in for Minecraft 1.7.10's client player. The game's chat has no server here, so both the
 * lines it sends and the lines it is shown go to standard output.
 */
public class EntityClientPlayerMP extends EntityPlayer {
    public void func_71165_d(String message) {
        System.out.println("[chat out] " + message);
    }

    public void func_145747_a(IChatComponent component) {
        System.out.println("[chat] " + component.func_150260_c());
    }
}
