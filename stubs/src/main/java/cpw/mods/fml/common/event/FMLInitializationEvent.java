package cpw.mods.fml.common.event;

import cpw.mods.fml.relauncher.Side;

/**
 * Stand-in for FML's init event: tells the mod which side it was loaded on.
 */
public class FMLInitializationEvent {
    private final Side side;

    public FMLInitializationEvent(Side side) {
        this.side = side;
    }

    public Side getSide() {
        return side;
    }
}
