package net.minecraft.network;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Stand-in for Minecraft 1.7.10's NetHandlerPlayServer: one player's connection on the server.
 */
public class NetHandlerPlayServer {
    public final EntityPlayerMP field_147369_b;

    public NetHandlerPlayServer(EntityPlayerMP player) {
        field_147369_b = player;
        player.field_71135_a = this;
    }
}
