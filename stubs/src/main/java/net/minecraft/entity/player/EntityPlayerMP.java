package net.minecraft.entity.player;

import net.minecraft.network.NetHandlerPlayServer;

/**
 * Stand-in for Minecraft 1.7.10's EntityPlayerMP: the server's view of a player, whose handler is
 * null until it has connected.
 */
public class EntityPlayerMP extends EntityPlayer {
    public NetHandlerPlayServer field_71135_a;
}
