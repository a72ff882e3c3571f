package net.minecraft.client.renderer.texture;

/**
 * Stand-in for Minecraft 1.7.10's TextureManager. Nothing here loads textures, so it only passes
 * through to RenderItem.
 */
public class TextureManager {
}
