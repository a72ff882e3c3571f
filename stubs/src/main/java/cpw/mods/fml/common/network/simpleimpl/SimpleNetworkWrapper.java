package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Stand-in for FML's SimpleNetworkWrapper, with the client and the integrated server in one
 * process and one connected player. Every message still goes through its bytes: it is written
 * behind its discriminator, and a fresh instance of the class registered for the receiving side
 * reads it back before that side's handler runs, at once and on the sender's thread.
 */
public class SimpleNetworkWrapper {
    private final String name;
    private final Map<Side, Map<Integer, Registration>> registrations = new HashMap<>();
    private final Map<Class<?>, Integer> discriminators = new HashMap<>();
    private EntityPlayerMP player;

    private record Registration(Class<? extends IMessage> type, IMessageHandler<IMessage, ? extends IMessage> handler) {
    }

    public SimpleNetworkWrapper(String name) {
        this.name = name;
    }

    /**
     * Stands in for the login: from now on this player's messages reach the server handlers.
     */
    public void connect(EntityPlayerMP player) {
        this.player = player;
    }

    @SuppressWarnings("unchecked")
    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> handler, Class<REQ> type, int discriminator, Side side) {
        try {
            IMessageHandler<IMessage, ? extends IMessage> instance =
                    (IMessageHandler<IMessage, ? extends IMessage>) handler.getDeclaredConstructor().newInstance();
            registrations.computeIfAbsent(side, s -> new HashMap<>()).put(discriminator, new Registration(type, instance));
            discriminators.put(type, discriminator);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot create " + handler.getName() + " on channel " + name, exception);
        }
    }

    public void sendToServer(IMessage message) {
        deliver(message, Side.SERVER);
    }

    public void sendTo(IMessage message, EntityPlayerMP player) {
        deliver(message, Side.CLIENT);
    }

    private void deliver(IMessage message, Side side) {
        Integer discriminator = discriminators.get(message.getClass());
        if (discriminator == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName());
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(discriminator);
        message.toBytes(buf);
        Registration registration = registrations.getOrDefault(side, Map.of()).get((int) buf.readByte());
        // A message that this side has no handler for is dropped, as FML drops unknown packets.
        if (registration == null) return;
        try {
            IMessage received = registration.type().getDeclaredConstructor().newInstance();
            received.fromBytes(buf);
            IMessage reply = registration.handler().onMessage(received,
                    new MessageContext(player != null ? player.field_71135_a : null));
            if (reply != null) deliver(reply, side == Side.SERVER ? Side.CLIENT : Side.SERVER);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot create " + registration.type().getName(), exception);
        }
    }
}
