package net.minecraft.entity.player;

/**
 * Stand-in for Minecraft 1.7.10's EntityPlayer: the common type of both players, for tooltips.
 */
public abstract class EntityPlayer {
}
