package cpw.mods.fml.common.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for FML's ByteBufUtils: UTF-8 strings behind a VarInt byte length.
 */
public class ByteBufUtils {
    public static void writeUTF8String(ByteBuf to, String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        // Seven bits a byte, low bits first; the high bit says that another byte follows.
        int length = bytes.length;
        while ((length & ~0x7F) != 0) {
            to.writeByte(length & 0x7F | 0x80);
            length >>>= 7;
        }
        to.writeByte(length);
        to.writeBytes(bytes);
    }

    public static String readUTF8String(ByteBuf from) {
        int length = 0;
        int shift = 0;
        byte part;
        do {
            if (shift > 28) throw new IllegalArgumentException("VarInt too long");
            part = from.readByte();
            length |= (part & 0x7F) << shift;
            shift += 7;
        } while ((part & 0x80) != 0);
        String string = from.toString(from.readerIndex(), length, StandardCharsets.UTF_8);
        from.skipBytes(length);
        return string;
    }
}
