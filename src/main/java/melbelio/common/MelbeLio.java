package melbelio.common;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.relauncher.Side;

@Mod(modid = "melbelio", name = "MelbeLio", version = "1.0")
public final class MelbeLio {

    /**
     * Both sides register the same messages under the same numbers. Only the client listens for
     * answers, since a dedicated server has no screens to show them on.
     */
    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        MelbeLioNetwork.registerMessages();
        if (event.getSide() == Side.CLIENT) {
            MelbeLioNetwork.clientResponseListener = new ClientListener();
        }
    }
}
