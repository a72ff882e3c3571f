package cpw.mods.fml.relauncher;

/**
 * Stand-in for FML's Side: which half of the game a handler runs on.
 */
public enum Side {
    CLIENT,
    SERVER
}
